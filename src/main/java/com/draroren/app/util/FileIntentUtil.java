/*
 * Builds ACTION_VIEW intents that pass a local file to another app, with one public method per
 * MIME type; each goes through viewIntent, which sets a file URI, the default category and a
 * new-task flag.
 */
package com.draroren.app.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 按文件类型生成用其它应用打开文件的 Intent
 */
public class FileIntentUtil {

	private static Intent viewIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Data and type are set together because setting either one on its own clears the other.
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	public static Intent getImageIntent(File file) {
		return viewIntent(file, "image/*");
	}

	public static Intent getWebTextIntent(File file) {
		return viewIntent(file, "text/html");
	}

	public static Intent getPackageIntent(File file) {
		return viewIntent(file, "application/vnd.android.package-archive");
	}

	public static Intent getAudioIntent(File file) {
		return viewIntent(file, "audio/*");
	}

	public static Intent getVideoIntent(File file) {
		return viewIntent(file, "video/*");
	}

	public static Intent getTextIntent(File file) {
		return viewIntent(file, "text/plain");
	}

	public static Intent getPdfIntent(File file) {
		return viewIntent(file, "application/pdf");
	}

	public static Intent getWordIntent(File file) {
		return viewIntent(file, "application/msword");
	}

	public static Intent getExcelIntent(File file) {
		return viewIntent(file, "application/vnd.ms-excel");
	}

	public static Intent getPptIntent(File file) {
		return viewIntent(file, "application/vnd.ms-powerpoint");
	}
}
