package com.galdania.facelib.feature

/**
 * 描述: 人像特征数据类
 */
class FaceFeature2(
    /**
     * 人像特征数据
     * 二进制数据流
     */
    private var featureData: ByteArray,

    /**
     * 人像特征名称
     */
    private var name: String)
