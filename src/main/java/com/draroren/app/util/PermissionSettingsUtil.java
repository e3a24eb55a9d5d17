/*
 * Opens the system details screen of this app, where the user can grant permissions that were
 * denied.
 */
package com.draroren.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的系统设置页，用户在其中开启被拒绝的权限
 */
public class PermissionSettingsUtil {

	public static void openAppSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI built from this app's own name selects which app's details page opens.
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}
}
