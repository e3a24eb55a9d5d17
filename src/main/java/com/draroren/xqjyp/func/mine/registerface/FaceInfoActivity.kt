/*
 * Registers a face image, either for a parent or for a child, and uploads it to the server. On
 * first use it activates the face engine, stores a flag so later launches only initialise the
 * engine, and shows any earlier registration passed in through the intent. A tap on the camera
 * button asks for permissions, then opens the camera, which writes to imageUri. onActivityResult
 * decodes that photo and passes it to FaceUtil.registerFace. The feature file and portrait file
 * that come back are kept in fields, and the submit button then sends them as a multipart form.
 * Every subscription goes into disposables, which onDestroy disposes before it releases the
 * engine.
 */
package com.draroren.xqjyp.func.mine.registerface

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.AppCompatImageView
import android.widget.Button
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.draroren.xqjyp.R
import com.draroren.xqjyp.activity.BaseActivity
import com.draroren.xqjyp.config.AppPreferences
import com.draroren.xqjyp.api.ApiClient
import com.draroren.xqjyp.api.ChildServiceApi
import com.draroren.xqjyp.applySchedulers
import com.draroren.xqjyp.currentTimeSeconds
import com.draroren.app.util.AppUtil
import com.draroren.xqjyp.hideView
import com.draroren.xqjyp.requestPermission
import com.draroren.xqjyp.showView
import com.draroren.app.util.DateUtils
import com.galdania.facelib.util.FaceUtil
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 人脸信息注册
 */
class FaceInfoActivity : BaseActivity() {
    /**
     * Set in startCamera before the camera launches and read in onActivityResult. Because it is
     * lateinit, reading it before any capture has started throws.
     */
    lateinit var imageUri: Uri
    lateinit var submitButton: TextView
    /**
     * Together with facePicFile, this stays null until registerFace succeeds. The submit listener
     * does nothing while either of them is null.
     */
    var faceFeatureFile: File? = null
    var facePicFile: File? = null
    /**
     * Holds the activation, registration and upload subscriptions, so onDestroy can stop their
     * callbacks from reaching a closed screen.
     */
    val disposables = CompositeDisposable()
    /**
     * Read from the intent. Any value other than 0 or 1 closes the screen, and 1 uploads as
     * "child" while every other value uploads as "parent".
     */
    var faceType = -1// -1：未知  0：家长   1：儿童
    /**
     * Earlier registration time in seconds, as passed to DateUtils.formatSeconds. 0 means none was
     * passed.
     */
    private var faceAddTime = 0L
    private var facePic = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_info)
        setToolbarTitle("人脸信息注册")
        showBackButton("")

        //激活sdk
        if (!AppPreferences.preferences.getBoolean("arcfaceActivated", false)) {
            FaceUtil
                    .activateEngine(this)
                    .doOnSubscribe { showProgressDialog(context, R.string.please_wait) }
                    .subscribeBy(
                            onError = {
                                dismissProgressDialog()
                                Logger.e(it, "激活引擎失败：")
                                MobclickAgent.reportError(context, it)
                            },
                            onNext = {
                                when (it) {
                                    // Both 0 and 90114 are handled as success: the flag is saved
                                    // and the engine is initialised. Every other code below
                                    // dismisses the dialog, shows a message and closes the screen.
                                    0, 90114 -> {
                                        dismissProgressDialog()
                                        AppPreferences.preferences.edit().putBoolean("arcfaceActivated", true).apply()
                                        initFaceEngine()
                                    }
                                    94209 -> {
                                        dismissProgressDialog()
                                        showToast("无法解析主机地址，请稍后再试！")
                                        Logger.d("激活失败：$it")
                                        finish()
                                    }
                                    94210 -> {
                                        dismissProgressDialog()
                                        showToast("无法连接服务器，请稍后再试！")
                                        Logger.d("激活失败：$it")
                                        finish()
                                    }
                                    94211 -> {
                                        dismissProgressDialog()
                                        showToast("网络连接超时，请稍后再试！")
                                        Logger.d("激活失败：$it")
                                        finish()
                                    }
                                    94212 -> {
                                        dismissProgressDialog()
                                        showToast("网络未知错误，请稍后再试！")
                                        Logger.d("激活失败：$it")
                                        finish()
                                    }
                                    else -> {
                                        dismissProgressDialog()
                                        showToast("抱歉人脸识别引擎激活失败，错误码为：$it")
                                        Logger.d("激活失败：$it")
                                        finish()
                                    }
                                }
                            }
                    ).addTo(disposables)
        } else {//已经激活初始化即可
            initFaceEngine()
        }

        // The toolbar's right-hand text view serves as the submit button. It is hidden further
        // down and shown again only after a capture has been processed.
        submitButton = findViewById(R.id.tv_right)
        submitButton.setText("提交")
        faceType = intent.getIntExtra("faceType", -1)
        faceAddTime = intent.getLongExtra("faceAddtime", 0L)
        facePic = intent.getStringExtra("facePic")
        // A registration counts as existing only when the time is positive and the picture path is
        // non-empty. If facePic is "" even with a positive time, the first-time texts are shown
        // instead.
        if (faceAddTime > 0 && facePic!!.isNotEmpty()) {
            findViewById<Button>(R.id.mBtnOpenCamera).text = "重新注册"
            findViewById<Button>(R.id.mBtnOpenCamera).setBackgroundResource(R.drawable.btn_face_re_take)
            findViewById<TextView>(R.id.mTvRegisterdTime).text = "注册时间：${DateUtils.formatSeconds(faceAddTime, "yyyy-MM-dd HH:mm:ss")}"
            // The server path is appended to a fixed host prefix. Both memory-cache policies are
            // off, so the image is fetched again on every opening and is never kept for later
            // loads.
            Picasso.with(this)
                    .load("http://server.example" + facePic)
                    .resize(450, 450)
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(findViewById<AppCompatImageView>(R.id.mIvRegistedPic))
        } else {
            findViewById<Button>(R.id.mBtnOpenCamera).text = "注册人脸信息"
            findViewById<TextView>(R.id.mTvRegisterdTime).text = "请点击注册人脸信息！"
        }

        // finish() only schedules the close, so the listener setup below still runs for this
        // instance.
        if (faceType != 0 && faceType != 1) {
            Logger.d(faceType)
            showToast("出现错误，请稍后再试！")
            finish()
        }
        submitButton.hideView()
        findViewById<Button>(R.id.mBtnOpenCamera).setOnClickListener {
            // The camera opens only after the camera, storage and phone-state permissions are all
            // granted.
            requestPermission(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                    "相机、存储", onGranted = {
                startCamera()
            })
        }

        submitButton.setOnClickListener {
            if (faceFeatureFile != null && facePicFile != null) {
                //设置通用参数
                val params = ChildServiceApi.buildCommonParams()
                // The common parameters get a "type" field: "child" when faceType is 1, "parent"
                // otherwise.
                if (faceType == 1) {
                    params["type"] = "child"
                } else {
                    params["type"] = "parent"
                }
                //构建post multipart 中的body
                val bodyBuilder = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("facefeature", faceFeatureFile!!.name,
                                RequestBody.create(MediaType.parse("multipart/form-data"), faceFeatureFile))
                        .addFormDataPart("facepic", facePicFile!!.name,
                                RequestBody.create(MediaType.parse("multipart/form-data"), facePicFile))

                //添加形参
                for (p in params) {
                    // Each common parameter goes in as a plain text form field after the two file
                    // parts.
                    bodyBuilder.addFormDataPart(p.key, p.value)
                }

                //组装最终requestBody
                val requestBody = bodyBuilder.build()
                ApiClient
                        .getService()
                        .submitFace(requestBody)
                        .applySchedulers()
                        .doOnSubscribe {
                            // The button stays disabled while the upload runs, so a second tap
                            // cannot send a duplicate. A reply or an error turns it back on.
                            submitButton.isEnabled = false
                            showProgressDialog(context, R.string.please_wait)
                        }
                        .subscribeBy(
                                onError = {
                                    it.printStackTrace()
                                    dismissProgressDialog()
                                    showToastRes(R.string.tip_error_please_try_later)
                                    submitButton.isEnabled = true
                                },
                                onComplete = {
                                    Logger.d("cpmplete")
                                },
                                onNext = {
                                    dismissProgressDialog()
                                    submitButton.isEnabled = true
                                    showToast(it.msg)
                                    if (it.status == 1) {
                                        findViewById<TextView>(R.id.mTvRegisterdTime).text = "注册时间：${DateUtils.formatSeconds(currentTimeSeconds(), "yyyy-MM-dd HH:mm:ss")}"
                                        submitButton.hideView()
                                    }
                                    findViewById<Button>(R.id.mBtnOpenCamera).text = "重新注册"
                                    findViewById<Button>(R.id.mBtnOpenCamera).setBackgroundResource(R.drawable.btn_face_re_take)
                                }
                        )
                        .addTo(disposables)
            }
        }
    }


    /**
     * initEngine returns a boolean. When it is false the screen is closed, and the result is still
     * logged before the close happens.
     */
    private fun initFaceEngine() {
        var code = FaceUtil.initEngine(this)
        if (!code) {
            showToast("抱歉，人脸识别引擎初始化失败！")
            finish()
        }
        Logger.d("init结果: $code")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results for request code 99, the code used by startCamera, are handled.
        // A cancelled capture leaves the earlier files and views as they were.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == 99) {
                // Decodes the full-size photo the camera app wrote to imageUri, not a thumbnail
                // from data.
                val imageStream = contentResolver.openInputStream(imageUri)
                val bitmap = BitmapFactory.decodeStream(imageStream)
                imageStream?.close()
                // A photo that cannot be decoded is dropped without any message.
                if (bitmap != null) {
                    // The cache directory is where registerFace writes its output. The current
                    // time in seconds is passed as the third argument.
                    val path = applicationContext.cacheDir.absolutePath
                    disposables.add(
                            FaceUtil.registerFace(path, bitmap, "${currentTimeSeconds()}")
                                    .doOnSubscribe {
                                        showProgressDialog(context, R.string.face_processing)
                                    }
                                    .subscribeBy(
                                            onError = {
                                                dismissProgressDialog()
                                                val e = it as FaceUtil.FaceRegisterException
                                                Logger.d(e.errMsg.second as String)
                                                showToast(e.errMsg.second as String)

                                            },
                                            onComplete = {

                                            },
                                            onNext = {
                                                dismissProgressDialog()
                                                Logger.d("注册成功：${it.first}, 特征：${it.second} 人像：${it.third}")
                                                faceFeatureFile = it.second
                                                facePicFile = it.third
                                                Picasso.with(this).load(it.third).into(findViewById<AppCompatImageView>(R.id.mIvRegistedPic))
                                                findViewById<TextView>(R.id.mTvRegisterdTime).text = "请点击<提交>按钮提交您的人脸信息！"
                                                findViewById<Button>(R.id.mBtnOpenCamera).text = "重新注册"
                                                findViewById<Button>(R.id.mBtnOpenCamera).setBackgroundResource(R.drawable.btn_face_re_take)
                                                submitButton.showView()
                                            }
                                    )
                    )
                }
            }
    }

    /**
     * Disposing first stops pending callbacks, and then the face engine is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        FaceUtil.release()
    }


    /**
     * If no app can handle the capture intent, or the file cannot be created, the tap does
     * nothing.
     */
    private fun startCamera() {
        val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //Ensure that there's a camera activity to handle the intent
        if (photoIntent.resolveActivity(packageManager) != null) {
            //Create the file where the photo should go
            val photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The URI from AppUtil.getFileUri is passed as EXTRA_OUTPUT, so the camera app
                // saves the full image into photoFile.
                imageUri = AppUtil.getFileUri(this, photoFile)
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(photoIntent, 99)
            }
        }
    }

    /**
     * Builds a unique file in the app's external Pictures directory. Its name is "JPEG_" plus a
     * yyyyMMdd_HHmmss stamp and "_", followed by createTempFile's own suffix and ".jpg". Returns
     * null when creation throws IOException.
     */
    private fun createImageFile(): File? {
        //        Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // getExternalFilesDir can return null. In that case createTempFile uses the default
        // temporary-file directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        var image: File? = null
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return image

    }

    companion object

}
