/*
 * Besides the abstract calls, gives every SDK three ready-made listeners, for pay, submitRoleData
 * and reportRoleData, that only write the outcome to logcat under the SuperSDK tag. A caller with
 * nothing to do on a result can pass one of them. The constructor logs which SDK and version is
 * starting. The lifecycle methods take the activity first and mirror the Activity callbacks of the
 * same name.
 */
package com.privozo.afksummer.supersdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privozo.afksummer.MyLog;
import com.privozo.afksummer.SelfPayInfo;
import com.privozo.afksummer.SelfRoleInfo;
import com.zenrevex.core.exter.OnExitCallback;

/**
 * What the game shell asks of an SDK. UnityPlayerActivity forwards its lifecycle here and
 * MainActivity its game calls; each SDK (sdks/) implements them.
 */
public abstract class SuperSDKBase {
	/**
	 * Starts false; in this class only set_sdkInited changes it, and subclasses may read or write
	 * it directly.
	 */
	protected boolean _sdkInited;

	/** Pay results, logged. */
	public final ISuperSDKPay superSDKPayCallback = new ISuperSDKPay() {
		@Override
		public void paySuccess(String orderId) {
			// Logging only: nothing in this listener passes the order id on to the game.
			MyLog.log(MyLog.TagSuperSDK, "paySuccess:" + orderId);
		}

		@Override
		public void payFailed(String message) {
			MyLog.log(MyLog.TagSuperSDK, "payFailed:" + message);
		}
	};

	/** Results of submitRoleData, logged. */
	public final ISuperSDKCallback superSDKSubmitRoleDataCallback = new ISuperSDKCallback() {
		@Override
		public void onSuccess() {
			MyLog.log(MyLog.TagSuperSDK, "submitRoleData success");
		}

		@Override
		public void onFailed(String message) {
			MyLog.log(MyLog.TagSuperSDK, "submitRoleData failed:" + message);
		}
	};

	/** Results of reportRoleData, logged. */
	public final ISuperSDKCallback superSDKReportRoleDataCallback = new ISuperSDKCallback() {
		@Override
		public void onSuccess() {
			MyLog.log(MyLog.TagSuperSDK, "reportRoleData success");
		}

		@Override
		public void onFailed(String message) {
			MyLog.log(MyLog.TagSuperSDK, "reportRoleData failed:" + message);
		}
	};

	public SuperSDKBase(SuperSDKName name, String sdkVersion)
	{
		// The enum prints its constant name, so the YY SDK logs "SuperSDK YY" followed by the
		// version string.
		MyLog.log(MyLog.TagSuperSDK, "SuperSDK " + name + " " + sdkVersion);
	}

	public void set_sdkInited(boolean inited)
	{
		_sdkInited = inited;
	}

	public abstract void init(Activity activity);

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

	public abstract void onCreate(Activity activity, Bundle savedInstanceState);

	public abstract void onNewIntent(Activity activity, Intent intent);

	public abstract void onStart(Activity activity);

	public abstract void onRestart(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void vipLevChange(Activity activity, String lev);

	public abstract void passGuanqia();

	public abstract void onStop(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	/**
	 * ISuperSDKLogin declares no methods, so the login outcome reaches the listener given to
	 * setAccountChangeCallback.
	 */
	public abstract void login(Activity context, ISuperSDKLogin iSuperSDKLogin);

	public abstract void loginOut(Activity context);

	public abstract void exit(Activity context, OnExitCallback callback);

	public abstract void setExitListener(Activity context, ISuperSDKExit iSuperSDKExit);

	public abstract void setInitListener(Activity context, ISuperSDKCallback iSuperSDKCallback);

	public abstract void setAccountChangeCallback(Activity activity, ISuperSDKAccountChange iSuperSDKAccountChange);

	public abstract boolean isExitExecute();

	/**
	 * The result comes back through the given ISuperSDKPay; superSDKPayCallback above can serve as
	 * a logging-only listener.
	 */
	public abstract void pay(Activity activity, SelfPayInfo selfPayInfo, ISuperSDKPay iSuperSDKPay);

	/**
	 * reportRoleData and submitRoleData each have a matching logging listener above:
	 * superSDKReportRoleDataCallback and superSDKSubmitRoleDataCallback.
	 */
	public abstract void reportRoleData(Activity activity, SelfRoleInfo selfRoleInfo, ISuperSDKCallback callback);

	public abstract void submitRoleData(Activity activity, SelfRoleInfo selfRoleInfo, ISuperSDKCallback callback);
}
