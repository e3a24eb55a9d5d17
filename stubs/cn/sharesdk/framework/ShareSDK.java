/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), a not-served social sharing service. Sharing
 * goes through Android's own share sheet (OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
