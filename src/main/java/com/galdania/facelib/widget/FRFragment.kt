/*
 * Shows a front-camera preview with face boxes drawn over it and asks for a face feature for each
 * newly tracked face. onCreateView sets up the engine and then the camera. When the camera opens,
 * the callback builds DrawHelper and FaceHelper. Each preview frame goes to faceHelper.detect: the
 * rectangles are drawn, liveness is recorded by trackId, and feature extraction is requested once
 * per trackId. onDestroyView releases the camera, uninitializes the engine and saves the current
 * track id, in that order.
 */
package com.galdania.facelib.widget

import android.hardware.Camera
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.arcsoft.face.FaceEngine
import com.arcsoft.face.FaceFeature
import com.arcsoft.face.VersionInfo
import com.orhanobut.logger.Logger
import com.galdania.facelib.R
import com.galdania.facelib.feature.TrackedFace
import com.galdania.facelib.util.DrawHelper
import com.galdania.facelib.util.FaceUtil
import com.galdania.facelib.util.TrackIdStore
import com.galdania.facelib.util.camera.CameraHelper
import com.galdania.facelib.util.camera.CameraListener
import com.galdania.facelib.util.face.FaceHelper
import com.galdania.facelib.util.face.FaceListener
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class FRFragment : Fragment() {

    //Arcsoft SDK 获得的业务对象
    lateinit var faceEngine: FaceEngine
    /**
     * These lateinit helpers are assigned when the camera opens. Reading drawHelper, previewSize
     * or faceHelper before that throws UninitializedPropertyAccessException.
     */
    lateinit var cameraHelper: CameraHelper
    lateinit var drawHelper: DrawHelper
    lateinit var previewSize: Camera.Size
    lateinit var faceHelper: FaceHelper
    private lateinit var faceRectView: FaceRectView
    private lateinit var previewView: TextureView

    //引擎初始化状态码
    private var initCode: Int = -1

    //引擎模式
    private val detectMode = 1

    //是否正在检测人脸
    val isDetecting: Boolean
        get() = detecting
    /**
     * This class never assigns this flag, so every preview frame is processed.
     */
    private var detecting: Boolean = true

    //线程安全的哈希表,存储人脸数据以及对应的人脸状态
    private val livenessResults: ConcurrentHashMap<Int, Int> = ConcurrentHashMap()
    /**
     * Keyed by trackId; a request sets 0, and only an absent entry or 2 allows another request.
     */
    private val faceStates: ConcurrentHashMap<Int, Int> = ConcurrentHashMap()

    //是否检测人脸活体标志，需要多次判断的时候可以使用
    private var livenessDetect = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fr, container, false)
        previewView = view.findViewById(R.id.previewView)
        faceRectView = view.findViewById(R.id.faceRectView)
        // initEngine must run before initCamera, because onCameraOpened passes faceEngine into the
        // FaceHelper builder.
        FaceUtil.initEngine(context!!, true)
        initEngine()
        initCamera()
        return view
    }

    private fun initCamera() {
        val displayMetrics = DisplayMetrics()
        // The metrics are filled only while an activity is attached; otherwise the builder
        // receives zeroed DisplayMetrics.
        activity?.let { it.windowManager.defaultDisplay.getMetrics(displayMetrics) }

        //人脸回调接口
        val faceListener = FaceCallback()
        val cameraListener = object : CameraListener {
            override fun onCameraOpened(camera: Camera?, cameraId: Int, displayOrientation: Int, isMirror: Boolean) {
                // The preview size comes from the opened camera's parameters and is later used for
                // each feature request's width and height.
                previewSize = camera!!.parameters.previewSize
                drawHelper = DrawHelper(previewSize!!.width, previewSize.height, previewView.width, previewView.height, displayOrientation
                        , cameraId, isMirror)

                // The starting track id is loaded from TrackIdStore, so ids continue across view
                // recreations; onDestroyView saves it back.
                faceHelper = FaceHelper.Builder()
                        .faceEngine(faceEngine)
                        .detectMode(detectMode)
                        .previewSize(previewSize)
                        .faceListener(faceListener)
                        .currentTrackId(TrackIdStore.load(context))
                        .build()
            }

            override fun onPreview(nv21: ByteArray?, camera: Camera?) {
                if (isDetecting) {
                    // The overlay is cleared on each frame before detection, so boxes from faces
                    // that have left do not stay drawn.
                    faceRectView.clear()
                    //人脸检测
                    val currentTarckedFaceList = faceHelper.detect(nv21)
                    //绘制人脸框
                    if (currentTarckedFaceList != null && faceRectView != null) {
                        val trackedFaceList = ArrayList<TrackedFace>()
                        val size = currentTarckedFaceList.size
                        for (i in 0 until size) {
                            val rect = currentTarckedFaceList[i].faceInfo.rect
                            // Only the rectangle comes from detection; the other constructor
                            // arguments are the fixed values -1, 0, -1 and null.
                            val trackedFace = TrackedFace(rect, -1, 0, -1, null)
                            trackedFaceList.add(trackedFace)
                        }
                        drawHelper.draw(faceRectView, trackedFaceList)
                    }
                    Logger.d("接口返回的人脸数量：" + currentTarckedFaceList.size)
                    //人脸特征获取
                    if (currentTarckedFaceList != null && currentTarckedFaceList.size > 0 && previewSize != null) {
                        val size = currentTarckedFaceList.size
                        for (i in 0 until size) {
                            if (livenessDetect) {
                                livenessResults[currentTarckedFaceList[i].trackId] = currentTarckedFaceList[i].livenessInfo.liveness
                            }
                            // Example: trackId 5 first appears, has no entry, is set to 0 and one
                            // request is sent. On later frames it stays 0, so nothing more is sent
                            // until its state becomes 2.
                            if (faceStates[currentTarckedFaceList[i].trackId] == null ||
                                    faceStates[currentTarckedFaceList[i].trackId] == 2) {
                                faceStates[currentTarckedFaceList[i].trackId] = 0
                                faceHelper.requestFaceFeature(nv21, currentTarckedFaceList[i].faceInfo, previewSize!!.width, previewSize.height, 2050, currentTarckedFaceList[i].trackId)
                            }
                        }
                    }
                }
            }

            override fun onCameraClosed() {
                Logger.d("摄像头关闭")
            }

            override fun onCameraError(e: Exception?) {
                Logger.e(e, "摄像头出错")
            }
        }

        // The builder takes the display rotation so the preview can be oriented; start() then
        // opens the camera and triggers the listener callbacks.
        cameraHelper = CameraHelper.Builder().metrics(displayMetrics)
                .rotation(activity!!.windowManager.defaultDisplay.rotation)
                .cameraId(1)
                .isMirror(false)
                .previewView(previewView)
                .cameraListener(cameraListener)
                .build()

        cameraHelper.start()
    }

    private fun initEngine() {
        faceEngine = FaceEngine()
        // The result is kept, and unInitEngine acts only when it is 0.
        initCode = faceEngine.init(context, 0L,
                3,
                16, detectMode,
                133)
        val versionInfo = VersionInfo()
        faceEngine.getVersion(versionInfo)
        Logger.d("initEngine:  init: $initCode  version:$versionInfo")
        // A failed init only shows a toast; the camera is still set up afterwards.
        if (initCode != 0) {
            Toast.makeText(context, getString(R.string.init_failed, initCode), Toast.LENGTH_SHORT).show()
        }
    }

    class FaceCallback : FaceListener {
        override fun onFail(e: Exception) {
            Logger.e(e, "")
        }

        override fun onFaceFeatureInfoGet(faceFeature: FaceFeature?, requestId: Int?) {

        }

    }

    override fun onDestroyView() {
        // The camera and engine that onCreateView made are released with its view. The lateinit
        // check avoids an exception when the view is destroyed before initCamera assigned cameraHelper.
        if (::cameraHelper.isInitialized) {
            cameraHelper.release()
        }

        if (::faceHelper.isInitialized) {
            // Holds faceHelper's monitor during unInit, so it cannot overlap any other block
            // synchronized on that same object.
            synchronized(faceHelper) {
                unInitEngine()
            }
            // The id is saved before faceHelper.release so it is read from a live helper.
            TrackIdStore.save(context, faceHelper.currentTrackId())
            faceHelper.release()
        } else {
            // Without a FaceHelper, the camera never opened, so only the engine needs
            // uninitializing.
            unInitEngine()
        }
        // Pairs with FaceUtil.initEngine in onCreateView.
        FaceUtil.release()
        super.onDestroyView()
    }

    private fun unInitEngine() {

        // Skips engines whose init failed; the return of unInit replaces initCode.
        if (initCode == 0) {
            initCode = faceEngine!!.unInit()
            Logger.d("unInitEngine: $initCode")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object
}
