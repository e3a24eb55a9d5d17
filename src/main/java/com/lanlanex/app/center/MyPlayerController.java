package com.lanlanex.app.center;

import android.content.Context;

import com.lanlanex.app.center.videomgr.CM_PlayerController;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevResCenter;

/**
 * The one player controller that the monitor screens share; built on the main thread at first use.
 */
public class MyPlayerController {

	private static MyPlayerController instance;

	private final CM_PlayerController playerController;

	private MyPlayerController(Context context) {
		playerController = new CM_PlayerController(CM_SDKDevResCenter.getSDKDevResCenter(context.getApplicationContext()));
	}

	public static synchronized MyPlayerController getMyPlayerController(Context context) {
		if (instance == null) {
			instance = new MyPlayerController(context);
		}
		return instance;
	}

	public CM_PlayerController getPlayerController() {
		return playerController;
	}
}
