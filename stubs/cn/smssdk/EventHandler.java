/*
 * Stand-in for SMSSDK (cn.smssdk.EventHandler), a not-served SMS verification (sign-in) service: the
 * app's handler for the results of SMSSDK's requests.
 */
package cn.smssdk;

public class EventHandler {
    /** event: 2 code sent, 3 code checked; result: -1 done, 0 failed (data is then a Throwable). */
    public void afterEvent(int event, int result, Object data) {
    }
}
