/*
 * Carries a numeric status code and a text message for a failed request. The text comes from a
 * static table that loadMessageData fills from the status_codes string-array resource. That call
 * must come before any constructor or lookup that turns a code into text, because until then
 * HashMap.get returns null. Wrapping another exception maps its class to a code with
 * exceptionToStatusCode and then looks up the message for that code.
 */
package com.draroren.xqjyp.exception;

import android.content.Context;
import android.text.TextUtils;

import com.draroren.xqjyp.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ResponseException extends Exception {

	private static final long serialVersionUID = 1L;
	private int statusCode;
    /**
     * Own message field, returned by the overridden getMessage, so the message stored in Throwable
     * is never used.
     */
    private String message;
	
    private final static Map<String, String> statusMessages = new HashMap();

    public ResponseException() {
    }

    public ResponseException(String message) {
        this.message = message;
    }

    public ResponseException(int statusCode) {
        this(statusCode, getMessage(statusCode));
    }

    /**
     * For example, wrapping a SocketTimeoutException gives code 905 and the table text for "905",
     * or the "0" entry if that key is missing. Wrapping another ResponseException copies its code.
     */
    public ResponseException(Exception exception) {
        super(exception);

        this.statusCode = exceptionToStatusCode(exception);
        message = getMessage(statusCode);

    }

    public ResponseException(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    //加载状态码和相应的描述文字到statusMessages
    protected static void loadData(Context context, int resId, Map<String, String> data) {
        String[] retval = context.getResources().getStringArray(resId);
        for (String str : retval) {
            // Each resource entry is split on "=", and only entries with exactly two parts are
            // stored. An entry with no "=" or with two of them is skipped, and a later duplicate
            // key overwrites an earlier one.
            String[] values = TextUtils.split(str, "=");
            if (values != null && values.length == 2) {
                data.put(values[0], values[1]);
            }
        }
    }

    public static void loadMessageData(Context context) {
        loadData(context, R.array.status_codes, statusMessages);
    }

    //通过HashMap的键得到描述文字
    public static synchronized String getMessage(int statusCode) {
        String key = String.valueOf(statusCode);
        // A code missing from the table falls back to the text stored under "0".
        return statusMessages.containsKey(key) ? statusMessages.get(key) : statusMessages.get("0");
    }

    protected static int exceptionToStatusCode(Exception error) {
        int retval = 0;

        // Order matters because most of these types extend IOException and must be tested before
        // the IOException branch, or a timeout would map to 906. An exception that matches no
        // branch maps to 0.
        if (error instanceof UnknownHostException) {
            retval = 907;
        } else if (error instanceof IllegalArgumentException) {
            retval = 909;
        } else if (error instanceof IllegalStateException) {
            retval = 908;
        } else if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
            retval = 905;
        } else if (error instanceof SocketException) {
            retval = 904;
        } else if (error instanceof JSONException || error instanceof XmlPullParserException
                || error instanceof UnsupportedEncodingException) {
            retval = 903;
        } else if (error instanceof IOException) {
            retval = 906;
        } else if (error instanceof ResponseException) {
            retval = ((ResponseException) error).getStatusCode();
        }

        return retval;
    }
}
