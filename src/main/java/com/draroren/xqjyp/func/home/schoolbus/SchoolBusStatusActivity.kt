/*
 * Shows a school bus's status and decides whether its live location may be opened.
 * SchoolBusStatusVM loads the status, and observers on its LiveData drive a progress dialog, the
 * route text and the licence. They also set inDepartureWindow, which is true when the current time
 * falls inside either window, s1–e1 or s2–e2. Tapping tv_see_loc opens SchoolBusLocActivity only
 * when a licence is set and the window flag is true.
 */
package com.draroren.xqjyp.func.home.schoolbus

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.draroren.xqjyp.R
import com.draroren.xqjyp.activity.BaseActivity
import com.draroren.xqjyp.databinding.SchoolBusStatusBinding

import kotlinx.android.synthetic.main.activity_school_bus_status.*

import java.text.SimpleDateFormat

class SchoolBusStatusActivity : BaseActivity() {

    val viewModel by lazy {
        ViewModelProviders.of(this).get(SchoolBusStatusVM::class.java)
    }
    /**
     * The first access inflates activity_school_bus_status through data binding and sets it as the
     * content view.
     */
    private val binding by lazy {
        DataBindingUtil.setContentView<SchoolBusStatusBinding>(this, R.layout.activity_school_bus_status)
    }

    private var license: String? = null

    /**
     * This is worked out only when status data arrives, not when the user taps. A window that
     * opens or closes while the screen stays up goes unnoticed until the status loads again.
     */
    private var inDepartureWindow = false // 当前是否在出车时间段内


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_bus_status)

        binding.viewModel = viewModel
        binding.setLifecycleOwner(this)

        viewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading!!) {
                showProgressDialog(context, R.string.please_wait)
            } else {
                dismissProgressDialog()
            }
        })

        viewModel.routeText.observe(this, Observer {
            tv_car_start_time.text = it
        })

        viewModel.statusData.observe(this, Observer {
            setLicense(it?.data?.license) // 设置车牌
            it?.data?.apply {
                var inRange = isWithinWindow(s1, e1)
                inRange = inRange or isWithinWindow(s2, e2)
                setInDepartureWindow(inRange)
            }
        })

        viewModel.loadSchoolBusStatus()

        setToolbarTitle("校车状态")
        showBackButton("")

        findViewById<TextView>(R.id.tv_see_loc).setOnClickListener {
            Logger.d("点击了")
            openLocationActivity()
        }
    }

    private fun openLocationActivity() {
        if (!license.isNullOrEmpty() && inDepartureWindow) {
            val intent = Intent(this, SchoolBusLocActivity::class.java)
            intent.putExtra("license", license)
            startActivity(intent)
        } else {
            showToast("当前时间不在校车出车时间范围内！")
        }
    }

    fun setInDepartureWindow(value: Boolean) {
        inDepartureWindow = value
    }

    /**
     * Times are compared as HHmm integers with the colons stripped, inclusive at both ends.
     * "07:30"–"08:15" gives 730..815, so 07:45 (745) is inside. A non-numeric time, or a start not
     * before the end such as a window crossing midnight, shows an error toast and counts as
     * outside.
     */
    private fun isWithinWindow(s: String, s1: String): Boolean {
        if (s.isEmpty() || s1.isEmpty()) {
            return false
        }
        val hhmm1 = s.replace(":", "").toIntOrNull() ?: -1
        val hhmm2 = s1.replace(":", "").toIntOrNull() ?: -1
        Logger.d("时间段1： $hhmm1 .. $hhmm2")
        if (hhmm1 == -1 || hhmm2 == -1 || hhmm2 <= hhmm1) {
            showToast("错误的出车时间")
            return false
        }
        val now = currentHhmm()
        return hhmm1 <= now && hhmm2 >= now
    }

    /**
     * Formats in the device's default time zone. toInt drops a leading zero, so 07:05 becomes 705,
     * matching the stripped window bounds.
     */
    private fun currentHhmm():Int = formatTime(System.currentTimeMillis(), "HHmm")!!.toInt()

    @SuppressLint("SimpleDateFormat")
    fun formatTime(time: Long, format: String): String? {
        return try {
            SimpleDateFormat(format).format(time)
        } catch (e: Exception) {
            null
        }
    }

    fun setLicense(value: String?) {
        license = value
    }


}
