/*
 * Dialog key listener that consumes back-key events whose repeat count is zero, so back cannot
 * close the dialog; other keys pass through.
 */
package com.draroren.xqjyp

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * 拦截对话框的返回键
 */
object BackKeyListener : (DialogInterface,Int,KeyEvent) -> Boolean{
    override fun invoke(d: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.repeatCount == 0
        } else false
    }
}
