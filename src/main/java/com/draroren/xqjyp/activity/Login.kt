/*
 * Login screen. It prefills the stored phone and password, checks that both fields are non-empty
 * and calls the login service. On a "success" status it writes the returned profile fields to
 * shared preferences. It then opens either child selection or the main tab, depending on how many
 * children came back, and sets up video info when it is present. Pressing back on this screen ends
 * the whole process.
 */
package com.draroren.xqjyp.activity

import com.orhanobut.logger.Logger
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.draroren.xqjyp.R
import com.draroren.xqjyp.UerbParentsApplication
import com.draroren.xqjyp.api.ApiClient
import com.draroren.xqjyp.config.AppPreferences
import com.draroren.xqjyp.entity.Children
import com.draroren.xqjyp.entity.EZVideoInfo
import com.draroren.xqjyp.entity.LoginBean
import com.draroren.xqjyp.entity.Parent
import com.draroren.xqjyp.func.mine.ChooseBabyActivity
import com.draroren.xqjyp.subscribeObserver
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class Login : BaseActivity() {
    private lateinit var mEtParentTel: EditText
    private lateinit var mEtParentPassword: EditText
    private lateinit var mBtnSubmit: Button
    private lateinit var mParentTel: String
    private lateinit var mParentPassword: String
    /**
     * Field that shadows the activity's resources property; onCreate assigns it from
     * getResources().
     */
    private lateinit var resources: Resources
    private lateinit var mTvRegister: TextView

    private val parent = Parent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_login)
        resources = getResources()
        bindViews()
        setListeners()
        // Missing values default to an empty string, so a first launch shows empty fields.
        val spParentTel = AppPreferences.sharedPreferences.getString("parentstel", "")
        val pwd = AppPreferences.sharedPreferences.getString("parentspwd", "")
        mEtParentTel.setText(spParentTel)
        mEtParentPassword.setText(pwd)
        // With a stored phone number the cursor starts in the password field.
        if (spParentTel.length > 0) {
            mEtParentPassword.requestFocus()
        }
    }

    private fun bindViews() {
        mEtParentTel = findViewById<EditText>(R.id.username) as EditText
        mEtParentPassword = findViewById<EditText>(R.id.password) as EditText
        mTvRegister = findViewById<TextView>(R.id.tv_register) as TextView
        mBtnSubmit = findViewById<Button>(R.id.btn_login) as Button
    }

    private val children = ArrayList<Children>()
    private fun setListeners() {
        mBtnSubmit.setOnClickListener {
            // The trimmed values are kept in fields because onNext later saves exactly these
            // strings to preferences.
            mParentTel = mEtParentTel.text.toString().trim()
            mParentPassword = mEtParentPassword.text.toString().trim()
            if (mParentTel.length == 0) {
                showToastRes(R.string.input_username)
                return@setOnClickListener
            }

            if (mParentPassword.length == 0) {
                showToastRes(R.string.input_password)
                return@setOnClickListener
            }
            // subscribeObserver runs the login request on an IO thread and delivers the result on
            // the main thread, so the observer may touch the UI directly.
            val retrofit = ApiClient.getService()
            retrofit.login(mParentTel, mParentPassword)
                    .subscribeObserver(object : Observer<LoginBean> {
                        override fun onSubscribe(d: Disposable) {
                            // The progress dialog opens on subscribe and is dismissed in onNext or
                            // onError.
                            showProgressDialog(context, R.string.login_validating)
                        }

                        override fun onNext(t: LoginBean) {
                            dismissProgressDialog()
                            val gson = Gson()
                            // info is shown whatever the status, so the server's text for a failed
                            // login also reaches the user.
                            if (t.info != null) {
                                showToast(t.info)
                            }
                            // Only the exact status "success" stores data and navigates; any other
                            // status leaves the user on this screen.
                            if (t.status != null && t.status == "success") { //数据保存
                                // index_logo is saved as the API host followed by the relative
                                // path the server returns.
                                AppPreferences.sharedPreferences.edit()
                                        .putString("parentstel", mParentTel)
                                        .putString("parentspwd", mParentPassword)
                                        .putString("parentsname", t.parentsname)
                                        .putString("rongyun_token", t.token)
                                        .putString("device_id", t.deviceId)
                                        .putString("parentsid", t.id)
                                        .putString("nurseryid", t.nurseryid)
                                        .putString("nurseryName", t.nurseryname)
                                        .putString("parentsavatar", t.parentsavatar)
                                        .putString("user_name", t.parentsname)
                                        .putString("index_logo", "http://api.school.example" + t.index_logo)
                                        .apply()
                                if (t.otherclass != null) {
                                    AppPreferences.sharedPreferences.edit()
                                            .putString("otherclass", gson.toJson(t.otherclass))
                                            .apply()
                                }
                                //拿到token后去校验applicationID
                                t.token?.let { checkPackageName(it) }
                                // When childid is null nothing is navigated and the login screen
                                // stays open.
                                if (t.childid != null) {
                                    Logger.v(gson.toJson(t.childid))
                                    AppPreferences.sharedPreferences.edit()
                                            .putString("other_children", gson.toJson(t.childid))
                                            .apply()
                                    // Any count other than one goes to ChooseBabyActivity,
                                    // including an empty list: 0 or 3 children choose there, and
                                    // only 1 is selected automatically.
                                    if (t.childid.size != 1) {
                                        startActivity(Intent(context, ChooseBabyActivity::class.java))
                                        finish()
                                    } else {
                                        Logger.v("只有一个孩子")
                                        // This local shadows the children field for the rest of
                                        // the block.
                                        val children = t.childid[0]
                                        AppPreferences.sharedPreferences.edit()
                                                .putString("childrenname", children.childname)
                                                .putInt("childrenid", children.id.toInt())
                                                .putInt("classid", children.classid.toInt())
                                                .putString("className", children.classname)
                                                .putString("classType", children.classtype)
                                                .putString("childavatar", children.childavatar)
                                                .putString("dynamic_username", children.jobname)
                                                .putBoolean("is_one_child", true)
                                                .apply()
                                        // finish() right after startActivity keeps back from
                                        // returning to the login screen.
                                        startActivity(Intent(this@Login, MainTabActivity::class.java))
                                        finish()
                                    }
                                }
                                // This still runs after navigation starts, because finish() does
                                // not stop the current callback.
                                if (t.ezVideoInfo != null) {
                                    Logger.d(t.ezVideoInfo.toString())
                                    // A round trip through JSON turns whatever type ezVideoInfo
                                    // holds into an EZVideoInfo.
                                    val ezVideoInfo = gson.fromJson(gson.toJson(t.ezVideoInfo), EZVideoInfo::class.java)
                                    // The SDK is initialized only with a non-empty key, but
                                    // setVideoInfo is called either way.
                                    if (!TextUtils.isEmpty(ezVideoInfo.ezvizAppKey)) {
                                        Logger.d("初始化")
                                        UerbParentsApplication.initEZOpenSDKWithKey(ezVideoInfo.ezvizAppKey)
                                    }
                                    UerbParentsApplication.setVideoInfo(ezVideoInfo)
                                }
                            }
                        }

                        // Any failure of the request shows the same generic retry message.
                        override fun onError(e: Throwable) {
                            dismissProgressDialog()
                            showToastRes(R.string.tip_error_please_try_later)
                        }

                        override fun onComplete() {

                        }
                    })
        }
        mTvRegister.setOnClickListener { startActivity(Intent(context, RegisterActivity::class.java)) }
    }

    private fun checkPackageName(token: String) {
        // Compares the application's package name with the current process name, which are equal
        // in the app's default main process.
        if (applicationInfo.packageName == UerbParentsApplication.getProcessName(applicationContext)) {
            // 主进程判断，暂无后续处理
        }
    }

    /**
     * Back here calls exitApp() and then System.exit(0), ending the process instead of just
     * closing this activity; returning true keeps the default back handling from running.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d("----->onKeyDown")
            UerbParentsApplication.exitApp()
            System.exit(0)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
