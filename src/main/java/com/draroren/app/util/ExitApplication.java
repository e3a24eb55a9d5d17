/*
 * Declares an Application subclass that holds a private list of activities behind a private
 * constructor.
 */
package com.draroren.app.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application {
	// activity作为activities的元素
	private List<Activity> activities = new LinkedList<Activity>();

	private ExitApplication() {
	}
}
