/*
 * Shows error and info messages to the user from a Context. An integer error code becomes an enum
 * and then a text from the error_code_list string array. That text, or a default prefix plus the
 * raw code when no text is found, is shown either as a dialog through SG_Util.showDialoginfo or as
 * a toast built on a custom TextView. ToastErrorMessage passes its message on to ToastMessage,
 * which picks the styling from the ordinal of MessageType.
 */
package com.lanlanex.app.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;

/**
 * activity公用类
 * @ClassName: CM_ActivityUtil
 */
public class CM_ActivityUtil
{

    /**
     * 输出类型定义
     * @ClassName: MessageType
     */
    public static enum MessageType
    {
        /** 输出为信息 */
        INFO,
        /** 输出为错误 */
        ERROR;
        
        /**
         * The ordinal is passed around as an int (see ToastErrorMessage), so the declaration order
         * gives INFO 0 and ERROR 1; reordering the constants changes what callers of ToastMessage
         * get.
         */
        private MessageType()
        {
        }
    }

    /**
     * 错误代码处理<br>
     * 显示错误码
     * 
     * @param iErr 错误代码
     */
    public static void showErrorMessage(Context context, int iErr)
    {
        // 调用字符串显示数组
        String[] strErrorDescArray = context.getResources().getStringArray(R.array.error_code_list);

        // The raw code is turned into the enum first, because valueOfString picks the matching
        // entry from the resource array by that enum.
        CM_DVS_Center_Error enumError = CM_DVS_Center_Error.valueOf(iErr);

        // 取得错误描述
        String errorString = CM_DVS_Center_Error.valueOfString(strErrorDescArray, enumError);

        // The extra RuntimeException is never thrown; it only makes the debug log carry a stack
        // trace of the caller.
        Log.d("showDefaultErrorMessage", " error string is " + errorString, new RuntimeException());

        // A null description falls back to the default_error_code text with the numeric code
        // appended, e.g. code 7 gives that prefix followed by 7, so unknown codes are still shown.
        if (errorString != null)
        {
            // The false flag means the confirm button only closes the dialog and never opens
            // system settings.
            errorMessage(context, context.getResources().getString(R.string.IDS_ERROR_PROMPT), errorString);
        }
        else
        {
            errorMessage(context, context.getResources().getString(R.string.IDS_ERROR_PROMPT),
                    context.getResources().getString(R.string.default_error_code) + iErr);
        }
    }

    /**
     * Same lookup as showErrorMessage, but the text goes to a toast instead of a dialog, and the
     * log has no stack trace.
     */
    public static void showDefaultErrorMessageInTip(Context context, int iErr)
    {
        // 调用字符串显示数组
        String[] strErrorDescArray = context.getResources().getStringArray(R.array.error_code_list);

        CM_DVS_Center_Error enumError = CM_DVS_Center_Error.valueOf(iErr);

        // 取得错误描述
        String errorString = CM_DVS_Center_Error.valueOfString(strErrorDescArray, enumError);

        Log.d("showDefaultErrorMessage", " error string is " + errorString);

        if (errorString != null)
        {
            ToastErrorMessage(context, errorString);
        }
        else
        {
            ToastErrorMessage(context, context.getResources().getString(R.string.default_error_code) + iErr);
        }
    }

    /**
     * 错误消息提示
     * 
     * @param strTitle
     * @param strErrorDesc
     */
    public static void errorMessage(Context context, String strTitle, String strErrorDesc)
    {
        SG_Util.showDialoginfo(context, strTitle, strErrorDesc, false);
    }

    /**
     * 错误代码处理<br>
     * 通过Toast显示错误消息
     * 
     * @param strTitle
     *            错误消息
     */
    public static void ToastErrorMessage(Context context, String strTitle)
    {
        // Location 0 is not -1, so ToastMessage calls setGravity(0, 0, 0) instead of keeping the
        // default toast position.
        ToastMessage(context, strTitle, 0, MessageType.ERROR.ordinal(), R.drawable.toast_background);
    }

    /**
     * 说明：Toast提升显示 参数定义：context为显示位置所在上下文、msg为输出消息、iLocate为显示位置（如-1为默认位置）、样式
     */
    public static void ToastMessage(Context context, String msg, int iLocate, int iMessageType, int iResourceID)
    {
        // Create the text view
        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);

        // iMessageType must be a valid ordinal: values()[i] throws ArrayIndexOutOfBoundsException
        // outside 0..1. ERROR keeps the view's default gravity while INFO centres the text; both
        // use the given background.
        switch (MessageType.values()[iMessageType])
        {
        case ERROR:
            tv.setBackgroundResource(iResourceID);
            break;
        case INFO:
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(iResourceID);
            break;
        default:
            break;
        }

        // The text is set on both the custom view and the toast; after setView replaces the view,
        // the TextView's text is what appears.
        tv.setText(msg);
        // Initialize the Toast
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setView(tv);
        // -1 keeps the default position; any other value is used as Gravity flags with zero
        // offsets.
        if (iLocate != -1)
        {
            toast.setGravity(iLocate, 0, 0);
        }

        toast.show();

    }
}
