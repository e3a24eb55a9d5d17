package com.mivino.monitor.center.c;

/**
 * Receives UserSession's results: login, permissions, account balance and connection state.
 */
public abstract class UserManagerListener {

	public abstract void onConnectError(int error);

	public abstract void onGetOwnerPermDataReply(int error, boolean ownerPerm);

	public abstract void onNotifyClientReconnectFailed(int error);

	public abstract void onUnrecvError(int error);

	public abstract void onUserDataReady(int error);

	public abstract void onNotifyPermChange(boolean ownerPerm, boolean sharePerm);

	public abstract void onChangePasswordResponse(int error);

	public abstract void onNotifyClientLogout(int error);

	public abstract void onGetAccountBalanceInfo(int error, long credit, long balance);

	public abstract void onSyncLogonAccountBalanceInfo(long credit, long balance);
}
