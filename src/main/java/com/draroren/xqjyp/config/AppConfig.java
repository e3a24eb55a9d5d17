/*
 * Holds app-wide static settings: grid and page sizes, directories under the external storage
 * root, code and icon tables, and the update script and APK name. The static block picks the
 * script and APK name by comparing a fixed variant string.
 */
package com.draroren.xqjyp.config;

import android.os.Environment;

import com.draroren.xqjyp.R;

public class AppConfig {
    public static boolean enabled;
    private static String versionScript = "new_ver.php";
    private static String apkName = "uerbP.apk";

    public static final Integer columnCount = 9;
    public static final Integer rowCount = 5;
    public static final Integer pageLimit = 15;

    /**
     * Read once at class load; every directory below is built from it.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
    public static final String dbDir = externalRoot + "/uerbp/db/";
    public static final String imageDir = externalRoot + "/uerbp/images/";
    public static final String audioDir = externalRoot + "/uerbp/audio/";
    public static final String videoDir = externalRoot + "/uerbp/video/";
    public static final String gameDir = externalRoot + "/uerbp/game/";
    /**
     * Has no trailing separator, unlike the other directory constants.
     */
    public static final String videoDownloadDir = videoDir + "download";

    public static final String rootDir = externalRoot + "/uerbp/";


    private static String[] countryCodes;
    private static int[] indexes;
    private static int[] homeIcons;

    static {
        // Both operands are the same literal, so this branch always runs. The three later
        // comparisons are always false, which leaves the lfey script and APK name in place.
        if ("lfey".equals("lfey")) {
            versionScript = "lfey_ver.php";
            apkName = "uerbPlfey.apk";
        }
        if ("lfey".equals("hfdy")) {
            versionScript = "dy_ver.php";
            apkName = "uerbPdy.apk";
        }
        if ("lfey".equals("mjt")) {
            versionScript = "mjt_ver.php";
            apkName = "uerbPmjt.apk";
        }
        if ("lfey".equals("hfbh")) {
            versionScript = "mjt_ver.php";
            apkName = "hbbPbh.apk";
        }
        countryCodes = new String[]{"+1", "+3", "+4", "+10", "", ""};
        indexes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        // Resource ids for seven home entries.
        homeIcons = new int[]{R.drawable.home_notice, R.drawable.home_plan,
                R.drawable.home_diet, R.drawable.home_comment,
                R.drawable.home_attendance, R.drawable.home_action, R.drawable.home_video};
    }

    // declared after the static block so that it uses the selected apk name
    public static final String apkUrl = "http://download.example/Public/Mobile/" + apkName;
}
