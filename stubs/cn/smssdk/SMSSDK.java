/*
 * Stand-in for SMSSDK (cn.smssdk.SMSSDK), a not-served SMS verification (sign-in) service. No SMS is
 * sent: getVerificationCode makes a random code for the phone number, which the host (start, tests)
 * reads with lastCode() in place of the text message; submitVerificationCode accepts only that code,
 * once. Results reach the registered EventHandlers as the real service reports them.
 */
package cn.smssdk;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    private static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static String lastCode;

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static synchronized void getVerificationCode(String country, String phone) {
        lastCode = String.format("%04d", random.nextInt(10000));
        codes.put(country + phone, lastCode);
        notify(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
    }

    public static synchronized void submitVerificationCode(String country, String phone, String code) {
        String sent = codes.get(country + phone);
        if (sent != null && sent.equals(code)) {
            codes.remove(country + phone);
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            notify(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            notify(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    /** Host hook: the code of the last getVerificationCode, the text the phone would have received. */
    public static synchronized String lastCode() {
        return lastCode;
    }

    private static void notify(int event, int result, Object data) {
        for (EventHandler h : new ArrayList<>(handlers)) h.afterEvent(event, result, data);
    }
}
