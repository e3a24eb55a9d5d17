package com.lanlanex.app.ui;

import android.app.Activity;

/**
 * Base of the monitor client's full-screen activities.
 */
public class CM_BaseActivity extends Activity {
}
