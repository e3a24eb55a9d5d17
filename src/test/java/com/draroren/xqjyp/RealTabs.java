package com.draroren.xqjyp;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default ShadowTabActivity/ShadowActivityGroup/ShadowTabHost/ShadowTabSpec replace the
 * real tab code with bookkeeping (getTabHost() returns a new detached TabHost; Intent content is never
 * started). These empty shadows, registered with @Config(shadows = ...), replace those defaults so the
 * real android.widget.TabHost + LocalActivityManager code runs.
 * Each one extends the shadow of its superclass so shadowOf((Activity) a) / shadowOf(view) keep working.
 */
public final class RealTabs {
    private RealTabs() {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * LocalActivityManager starts tab children through ActivityThread.startActivityNow ->
     * performLaunchActivity, which on SDK 35 first asks SdkSandboxActivityAuthority (NPE on the null
     * system context, then "not supporting IPackageManager.getSdkSandboxPackageName"). Answer "no".
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 35)
    public static class NoSdkSandboxActivity {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
