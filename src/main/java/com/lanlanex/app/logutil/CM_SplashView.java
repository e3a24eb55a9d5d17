package com.lanlanex.app.logutil;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.draroren.xqjyp.R;

/**
 * The monitor client's splash: its name in the middle of the screen.
 */
public class CM_SplashView {

	private final TextView splashView;

	public CM_SplashView(Context context) {
		splashView = new TextView(context);
		splashView.setText(R.string.monitor_name);
		splashView.setTextSize(28);
		splashView.setTextColor(Color.WHITE);
		splashView.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0x96));
		splashView.setGravity(Gravity.CENTER);
	}

	public View getSplashView() {
		return splashView;
	}
}
