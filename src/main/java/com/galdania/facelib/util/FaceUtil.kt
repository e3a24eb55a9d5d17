/*
 * Wraps one shared ArcSoft FaceEngine to activate the SDK, initialise a detection and recognition
 * engine, register faces to disk and optionally keep their feature vectors in memory. `initEngine`
 * must succeed before `registerFace`; otherwise registration fails with `engineError`.
 * Registration aligns the bitmap, converts it to NV21, detects faces and extracts the first face's
 * feature. It then writes a cropped, rotated JPEG and a raw feature file under `baseDir`. The
 * engine, the feature list, `baseDir` and the load flag are shared state, guarded by the object's
 * monitor through `@Synchronized` methods and a synchronized block; `release` clears them.
 */
package com.galdania.facelib.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Log
import com.arcsoft.face.ErrorInfo
import com.arcsoft.face.FaceEngine
import com.arcsoft.face.FaceEngine.ASF_OC_180
import com.arcsoft.face.FaceEngine.ASF_OC_270
import com.arcsoft.face.FaceEngine.ASF_OC_90
import com.arcsoft.face.FaceFeature
import com.arcsoft.face.FaceInfo
import com.orhanobut.logger.Logger
import com.galdania.facelib.feature.FaceFeature2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min

/**
 * 虹软人脸识别封装使用的Util类
 */
object FaceUtil {
    /**
     * Non-null only after a successful `initEngine`; a failed init or `release` sets it back to
     * null.
     */
    private var engine: FaceEngine? = null
    /**
     * Created only when the feature directory holds at least one file, so it stays null otherwise
     * and later adds in `registerFace` do nothing.
     */
    private var registeredFaces: MutableList<FaceFeature2>? = null
    private val logTag = "FaceServer"
    val imageSuffix = ".jpg"
    /**
     * Starts true, but every `initEngine` call overwrites it with its argument, whose default is
     * false.
     */
    private var loadFeaturesOnInit = true
    /**
     * Root of both register folders; it defaults to the app's files directory when features are
     * loaded, and every `registerFace` call replaces it with its `path`.
     */
    var baseDir: String? = null
    val registerImageDir = "register" + File.separator + "imgs"
    val registerFeatureDir = "register" + File.separator + "features"
    /**
     * Each error is a code paired with a user-facing message, carried by `FaceRegisterException`
     * to subscribers through `onError`.
     */
    val bitmapAlignError: Pair<Int, String> = Pair(111, "对齐Bitmap异常，请稍后重试。")
    val nv21Error: Pair<Int, String> = Pair(222, "Bitmap转NV21异常，请稍后重试。")
    val folderCreateError: Pair<Int, String> = Pair(333, "文件夹创建异常，请检查文件读写权限是否被关闭")
    val recognizeError: Pair<Int, String> = Pair(444, "面纹识别异常，请稍后重试。")
    val extractFeatureError: Pair<Int, String> = Pair(555, "提取面纹特征异常，请确保脸部处于画面中间。")
    private val engineError: Pair<Int, String> = Pair(666, "人脸识别引擎异常。")
    private val fileWriteError: Pair<Int, String> = Pair(777, "人脸文件保存异常，请稍后重试。")

    /**
     * 激活引擎
     */
    @SuppressLint("CheckResult")
    fun activateEngine(context: Context): Observable<Int> {
        val info =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // The manifest must declare both keys as strings; a missing meta-data bundle or a
        // non-string value throws here, synchronously, before any Observable exists.
        val metaData = info.metaData
        val appId: String = metaData.get("arcface_app_id") as String
        val sdkKey: String = metaData.get("arcface_sdk_key") as String
        // On subscription, activation runs on the IO scheduler and the raw SDK result code is
        // delivered on the main thread; the temporary engine is not stored in `engine`.
        return Observable.create<Int> { emitter ->
            val faceEngine = FaceEngine()
            val activeCode = faceEngine.active(context, appId, sdkKey)
            emitter.onNext(activeCode)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * 初始化引擎
     */
    @Synchronized
    fun initEngine(context: Context, loadFeatures: Boolean = false): Boolean {
        // The flag is stored even when an engine already exists, so it still changes whether
        // `registerFace` appends to the in-memory list.
        loadFeaturesOnInit = loadFeatures
        if (engine == null) {
            engine = FaceEngine()
            // Detection and recognition are requested together as a bit mask in image mode.
            val initResult = engine?.init(
                    context,
                    FaceEngine.ASF_DETECT_MODE_IMAGE,
                    5, 16, 1,
                    FaceEngine.ASF_FACE_RECOGNITION or FaceEngine.ASF_FACE_DETECT
            )
            // Resetting `engine` to null on failure lets a later call retry the init.
            return if (initResult != ErrorInfo.MOK) {
                Log.e(logTag, "init: failed! code = $initResult")
                engine = null
                false
            } else {
                if (loadFeaturesOnInit) loadRegisteredFeatures(context)
                true
            }
        } else {
            Log.e(logTag, "引擎已经实例化")
        }
        // Reached only when an engine already exists, so a second call returns false without
        // re-initialising or reloading features.
        return false
    }

    /**
     * 销毁引擎
     */
    @Synchronized
    fun release() {
        // After this, `registerFace` fails with `engineError` until `initEngine` succeeds again.
        if (registeredFaces != null) {
            registeredFaces?.clear()
            registeredFaces = null
        }
        if (engine != null) {
            engine?.unInit()
            engine = null
        }
    }

    /**
     * 加载已经注册的人脸特征值
     */
    @Synchronized
    private fun loadRegisteredFeatures(context: Context) {
        // Only fills in a default, so a path set by an earlier `registerFace` is kept.
        if (baseDir == null) {
            baseDir = context.filesDir.absolutePath
        }
        val dir = File(baseDir + File.separator + registerFeatureDir)
        if (dir.exists() && dir.isDirectory) {
            // Each file is read as one feature, and its file name becomes the face name, matching
            // the suffix-less feature files `registerFace` writes.
            val features = dir.listFiles()
            if (features != null && features.isNotEmpty()) {
                // Replaces any earlier list rather than appending to it.
                registeredFaces = ArrayList()
                for (feature in features) {
                    try {
                        val fis = FileInputStream(feature)
                        // Uses a fixed-size buffer filled by a single read, so bytes a short file
                        // doesn't supply stay zero; an IOException skips that file and the loop
                        // continues.
                        val featureData = ByteArray(FaceFeature.FEATURE_SIZE)
                        fis.use { it.read(featureData) }
                        registeredFaces?.add(FaceFeature2(featureData, feature.name))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 注册入库
     *
     * @param path 注册文件需要存储的目录
     * @param pic  要存储的人脸bitmap
     * @param name 照片命名
     */
    fun registerFace(
            path: String,
            pic: Bitmap,
            name: String,
    ): Observable<Triple<Boolean, File, File>> {
        // Success emits `Triple(true, featureFile, imageFile)` and completes; every failure path
        // emits `FaceRegisterException` with one of the error pairs instead.
        return Observable.create<Triple<Boolean, File, File>> { emitter ->
            if (engine == null) {
                emitter.onError(FaceRegisterException(engineError))
                return@create
            }
            //人脸要注册的bitmap对齐
            val alignBitmap = ImageUtil.alignBitmap(pic)
            if (alignBitmap == null) {
                emitter.onError(FaceRegisterException(bitmapAlignError))
                return@create
            }
            Log.d(logTag, "对齐bitmap完成")
            // `width` and `height` come from the aligned bitmap and are reused for detection,
            // extraction and `YuvImage`, so they must match this NV21 buffer.
            val nv21 = ImageUtil.bitmapToNv21(alignBitmap, alignBitmap.width, alignBitmap.height)
            if (nv21 == null) {
                emitter.onError(FaceRegisterException(nv21Error))
                return@create
            }
            val width = alignBitmap.width
            val height = alignBitmap.height

            Log.d(logTag, "bitmap转nv21完成")
            // Locks the same monitor as the `@Synchronized` methods, so folder setup, detection,
            // extraction and file writes never overlap `initEngine`, `release` or another
            // registration.
            synchronized(FaceUtil) {
                baseDir = path
                //创建 特征文件 存储文件夹
                val featureDir = File(baseDir + File.separator + registerFeatureDir)
                val featureDirCreated =
                        if (!featureDir.exists()) featureDir.mkdirs() else true
                if (!featureDirCreated) {
                    emitter.onError(FaceRegisterException(folderCreateError))
                    return@create
                }
                Log.d(logTag, "特征文件夹创建完成")
                //创建 原图图片 存储文件夹
                val imageDir = File(baseDir + File.separator + registerImageDir)
                // When the image folder already exists, this reuses `featureDirCreated`, which is
                // necessarily true at this point.
                val imageDirCreated =
                        if (imageDir.exists()) featureDirCreated else imageDir.mkdirs()
                if (!imageDirCreated) {
                    emitter.onError(FaceRegisterException(folderCreateError))
                    return@create
                }
                Log.d(logTag, "图片文件夹创建完成")
                //人脸检测
                val faceInfoList = ArrayList<FaceInfo>()
                // The engine fills `faceInfoList`, but only its first entry is used for extraction
                // and cropping.
                val code = engine!!.detectFaces(
                        nv21, width, height, FaceEngine.CP_PAF_NV21,
                        faceInfoList
                )

                // Either a non-MOK code or zero detected faces ends the registration with
                // `recognizeError`.
                if (code == ErrorInfo.MOK && faceInfoList.size > 0) {
                    Log.d(logTag, "人脸检测完成：${faceInfoList.size}")
                    //提取人脸特征
                    val faceFeature = FaceFeature()
                    val result = engine!!
                            .extractFaceFeature(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfoList[0], faceFeature)
                    Log.d(logTag, "人脸特征提取：$result")
                    try {
                        if (result == ErrorInfo.MOK) {
                            //保存图片
                            val yuvImage = YuvImage(
                                    nv21, ImageFormat.NV21, width,
                                    height, null
                            )
                            // Works on a copy of the detected rectangle, so `faceInfoList[0].rect`
                            // keeps its original bounds.
                            val adjustedRect = adjustFaceRect(width, height, faceInfoList[0].rect)

                            val imageFile =
                                    File("$imageDir${File.separator}${name}${imageSuffix}")
                            val fos = FileOutputStream(imageFile)
                            // Writes only the cropped region as a JPEG at quality 80 to
                            // `<imageDir>/<name>.jpg`, then decodes it back so it can be rotated.
                            fos.use { yuvImage.compressToJpeg(adjustedRect, 80, it) }
                            var bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                            var needSave = false
                            if (bitmap != null) {
                                // Only the 90, 180 and 270 orientation codes rotate the image; any
                                // other value leaves the quality-80 file as written.
                                val orient = faceInfoList[0].orient
                                when (orient) {
                                    ASF_OC_90 -> {
                                        bitmap = ImageUtil.rotateBitmap(bitmap, 90f)
                                        needSave = true
                                    }
                                    ASF_OC_180 -> {
                                        bitmap = ImageUtil.rotateBitmap(bitmap, 180f)
                                        needSave = true
                                    }
                                    ASF_OC_270 -> {
                                        bitmap = ImageUtil.rotateBitmap(bitmap, 270f)
                                        needSave = true
                                    }
                                }
                            }
                            // The file is rewritten at quality 100 only when a rotation happened.
                            if (needSave) {
                                val stream = FileOutputStream(imageFile)
                                stream.use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                            }

                            //保存特征值
                            val featuresFile =
                                    File("$featureDir${File.separator}${name}")
                            val featureFos = FileOutputStream(featuresFile)
                            featureFos.use { it.write(faceFeature.featureData) }
                            // The list is appended to only when features were loaded at init and
                            // at least one feature file existed then.
                            if (loadFeaturesOnInit) {
                                registeredFaces?.add(FaceFeature2(faceFeature.featureData, name))
                            }
                            emitter.onNext(Triple(true, featuresFile, imageFile))
                            emitter.onComplete()
                        } else {
                            emitter.onError(FaceRegisterException(extractFeatureError))
                        }
                    } catch (e: IOException) {
                        Logger.e(e, "")
                        e.printStackTrace()
                        emitter.onError(FaceRegisterException(fileWriteError))
                    }
                } else {
                    Log.d(logTag, "识别失败")
                    emitter.onError(FaceRegisterException(recognizeError))
                }
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 调整扣图区域
     *
     * @param width  bitmap宽度
     * @param height bitmap高度
     * @param rect   人脸框区域
     */
    private fun adjustFaceRect(width: Int, height: Int, rect: Rect): Rect {
        // If the box overflows the image, it is shrunk on all sides by the largest overflow; for
        // example, (-10,20,60,80) in 100x100 gives offset 10 and (0,30,50,70). Otherwise it grows
        // by half its height when that stays strictly inside: (40,40,60,60) becomes (30,30,70,70).
        // Failing that, it grows by the smallest margin: for (10,30,50,70) the margins are 10, 50,
        // 30 and 30, so it becomes (0,20,60,80).
        val cropRect = Rect(rect)
        //适当放大
        var offset = 0
        if (cropRect.left < 0) {
            val xOffset: Int = 0 - cropRect.left
            if (xOffset > offset) offset = xOffset
        }
        if (cropRect.top < 0) {
            val yOffset: Int = 0 - cropRect.top
            if (yOffset > offset) offset = yOffset
        }
        if (cropRect.right > width) {
            val xOffset: Int = cropRect.right - width
            if (xOffset > offset) offset = xOffset
        }
        if (cropRect.bottom > height) {
            val yOffset: Int = cropRect.bottom - height
            if (yOffset > offset) offset = yOffset
        }
        if (offset != 0) {
            cropRect.left = cropRect.left + offset
            cropRect.top = cropRect.top + offset
            cropRect.right = cropRect.right - offset
            cropRect.bottom = cropRect.bottom - offset
        } else {
            offset = cropRect.height() / 2
            if (cropRect.left - offset > 0 && cropRect.right + offset < width && cropRect.top - offset > 0 && cropRect.bottom + offset < height) {
                cropRect.left = cropRect.left - offset
                cropRect.top = cropRect.top - offset
                cropRect.right = cropRect.right + offset
                cropRect.bottom = cropRect.bottom + offset
            } else {
                offset = min(cropRect.left, width - cropRect.right)
                offset = min(offset, height - cropRect.bottom)
                offset = min(offset, cropRect.top)
                cropRect.left = cropRect.left - offset
                cropRect.top = cropRect.top - offset
                cropRect.right = cropRect.right + offset
                cropRect.bottom = cropRect.bottom + offset
            }
        }
        return cropRect
    }


    /**
     * `errMsg.first` is the numeric error code, and the exception message is `errMsg.second`.
     */
    class FaceRegisterException(var errMsg: Pair<Int, String>) :
            Exception(errMsg.second)
}
