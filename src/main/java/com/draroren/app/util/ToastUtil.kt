/*
 * Displays messages through one shared Toast, built from the application instance on first use;
 * each show replaces its text.
 */
package com.draroren.app.util

import android.widget.Toast
import com.draroren.xqjyp.UerbParentsApplication

/**
 * @des 单例Toast
 */

object ToastUtil {
    private  lateinit var mToast: Toast

    init {
        if (!::mToast.isInitialized) {
            mToast = Toast.makeText(UerbParentsApplication.getInstance(), "", Toast.LENGTH_LONG)
        }
    }
    fun show(msg: String) {
        mToast.setText(msg)
        // Created long, but each call forces short duration.
        mToast.duration = Toast.LENGTH_SHORT
        mToast.show()
    }
    fun show(msg: Int) {
        mToast.setText(msg)
        mToast.duration = Toast.LENGTH_SHORT
        mToast.show()
    }
}
