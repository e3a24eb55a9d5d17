package com.lanlanex.app.ui;

import android.view.View;

/**
 * What the control panel's buttons do: quality, frame rate, PTZ presses and releases, and the
 * listen, snapshot and record buttons.
 */
public interface CM_OnPannelListener {

	void onSelectMonitorType(int type);

	void onClickPlusBtn();

	void onClickMinusBtn();

	void onTouchUpBtn_Down();

	void onTouchDownBtn_Down();

	void onTouchLeftBtn_Down();

	void onTouchRightBtn_Down();

	void onTouchUpBtn_Up();

	void onTouchDownBtn_Up();

	void onTouchLeftBtn_Up();

	void onTouchRightBtn_Up();

	void onClick1to4Btn(View v);

	void onClickListenBtn(View v);

	void onClickCatchBtn(View v);

	void onClickRecordingBtn(View v);

	void onMinusFocus_Down();

	void onPlusFocus_Down();

	void onMinusMutiple_Down();

	void onPlusMutiple_Down();

	void onMinusFocus_Up();

	void onPlusFocus_Up();

	void onMinusMutiple_Up();

	void onPlusMutiple_Up();
}
