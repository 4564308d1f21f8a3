/*
 * Adapts the game's generic SDK calls to the static YYSDK entry points. Activity lifecycle events
 * are forwarded almost one-to-one, and YYSDK listener callbacks are translated into the project's
 * ISuperSDK* interfaces. Initialisation state is recorded only inside the listener installed by
 * setInitListener, through set_sdkInited. Login outcomes reach the game only through the
 * AccountChangeListener installed by setAccountChangeCallback, which packs them into
 * SuperLoginSuccessData. Payment and role reports copy fields from SelfPayInfo or SelfRoleInfo
 * into YYSDK arguments and relay success or failure to the supplied callback.
 */
package com.privozo.afksummer.supersdk.sdks;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privozo.afksummer.MyLog;
import com.privozo.afksummer.SelfPayInfo;
import com.privozo.afksummer.SelfRoleInfo;
import com.privozo.afksummer.supersdk.ISuperSDKAccountChange;
import com.privozo.afksummer.supersdk.ISuperSDKCallback;
import com.privozo.afksummer.supersdk.ISuperSDKExit;
import com.privozo.afksummer.supersdk.ISuperSDKLogin;
import com.privozo.afksummer.supersdk.ISuperSDKPay;
import com.privozo.afksummer.supersdk.SuperLoginSuccessData;
import com.privozo.afksummer.supersdk.SuperSDKBase;
import com.privozo.afksummer.supersdk.SuperSDKName;
import com.zenrevex.core.exter.AccountChangeListener;
import com.zenrevex.core.exter.InitListener;
import com.zenrevex.core.exter.OnExitCallback;
import com.zenrevex.core.exter.Order;
import com.zenrevex.core.exter.PayResultListener;
import com.zenrevex.core.exter.RoleUploadListener;
import com.zenrevex.core.exter.YYSDK;

public class SuperYY extends SuperSDKBase  {
	/**
	 * Name and version are handed straight to SuperSDKBase; this class keeps no fields of its own.
	 */
	public SuperYY(SuperSDKName name, String sdkVersion)
	{
		super(name, sdkVersion);
	}
	
	/**
	 * Does nothing here; readiness is reported only when YYSDK calls the InitListener registered
	 * in setInitListener.
	 */
	public void init(final Activity activity)
	{
	}
	

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		YYSDK.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
	}

	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
    	MyLog.log("ACTIVITY:" + activity.toString());
		// The activity is logged first so the instance YYSDK is bound to can be matched in logs.
		YYSDK.onCreate(activity, false);
	}

	public void onNewIntent(Activity activity, Intent intent)
	{
		YYSDK.onNewIntent(activity,intent);
	}
	public void onStart(Activity activity)
	{
		YYSDK.onStart(activity);
	}

	public void onRestart(Activity activity)
	{
		YYSDK.onRestart(activity);
		
	}
	public void onPause(Activity activity)
	{
		// Activity-level pause runs before the page-level pause, and onResume reverses this:
		// activity resume first, then page resume.
		YYSDK.onPause(activity);
		MyLog.log("onPause");
		YYSDK.onPagePause();
	}

	public void onResume(Activity activity)
	{
		YYSDK.onResume(activity);
		YYSDK.onPageResume();
		MyLog.log("onResume");
	}

	public void vipLevChange(Activity activity,String lev)
	{
		// The level arrives as text and is parsed here, so "12" becomes 12, while a null or
		// non-numeric string throws NumberFormatException to the caller.
		YYSDK.onVipLevelUp(Integer.parseInt(lev));
	}

	public void passGuanqia()
	{
		YYSDK.onPassKeyGameCard();
	}

	public void onStop(Activity activity)
	{
		YYSDK.onStop(activity);

	}

	public void onDestroy(Activity activity)
	{
		YYSDK.onDestroy(activity);
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode,String[] permissions, int[] grantResults)
	{
		YYSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	public void login(Activity context, final ISuperSDKLogin iSuperSDKLogin)
	{
		// Only starts the YYSDK login flow. The result comes back through the
		// AccountChangeListener from setAccountChangeCallback, so iSuperSDKLogin is not called
		// here.
		YYSDK.login(context);
	}

	public void loginOut(Activity context)
	{
		YYSDK.logout(context);
	}

	public void exit(Activity context, OnExitCallback callback)
	{
		// Exit is left entirely to YYSDK.firmExit; the callback argument is not invoked in this
		// method.
		YYSDK.firmExit();
	}

	public void setExitListener(Activity context, ISuperSDKExit iSuperSDKExit)
	{

	}

	public void setInitListener(Activity context, final ISuperSDKCallback iSuperSDKCallback)
	{
		// Each branch updates the base class flag before notifying the caller, so code running
		// inside onSuccess or onFailed already sees the new init state.
		YYSDK.setInitCallback(new InitListener() {
			@Override
			public void onInitSuccess() {
				set_sdkInited(true);
				iSuperSDKCallback.onSuccess();
			}

			@Override
			public void onInitFailure(String msg) {
				set_sdkInited(false);
				iSuperSDKCallback.onFailed(msg);
			}
		});
	}

	public void setAccountChangeCallback(Activity activity, final ISuperSDKAccountChange accountChange)
	{
		YYSDK.setAccountChangeCallback(new AccountChangeListener() {
			@Override
			public void onLogout() {
				accountChange.onLogout();
			}

			@Override
			public void onLoginSuccess(String uid, String time , String gameToken, String sessionId) {
				// The four strings from YYSDK are copied unchanged into SuperLoginSuccessData,
				// which is the only form in which login results reach the game.
				SuperLoginSuccessData data=new SuperLoginSuccessData();
				data.userId = uid;
				data.time = time;
				data.gameToken = gameToken;
				data.sessionId = sessionId;
				accountChange.onLoginSuccess(data);
			}

			@Override
			public void onLoginFailure(String msg) {
				accountChange.onLoginFailure(msg);
			}

			@Override
			public void onLoginCancel() {

				accountChange.onLoginCancel();
			}

		});
	}

	public boolean isExitExecute()
	{
		return YYSDK.isExitExecute();
	}
	
	public void pay(Activity activity, SelfPayInfo selfPayInfo, final ISuperSDKPay iSuperSDKPay)
	{
		// Order id, amount and product name go into the constructor; the remaining fields are set
		// afterwards, and sku is mapped to the product id.
		Order order = new Order(selfPayInfo.order_id, selfPayInfo.amt, selfPayInfo.productName);

		order.setRoleid(selfPayInfo.role_id);
		order.setRolelevel(selfPayInfo.level);
		order.setRolename(selfPayInfo.role_name);
		order.setGoodsDesc(selfPayInfo.productDesc);
		order.setServerid(selfPayInfo.serverId);
		order.setExtrainfo(selfPayInfo.ext);
		order.setProductId(selfPayInfo.sku);
		MyLog.log("product_id" + selfPayInfo.sku);
		YYSDK.pay(activity, order, new PayResultListener() {
			@Override
			public void onPaySuccess(String orderId)
			{
				// The order id passed on is the one YYSDK reports, not the one read from
				// selfPayInfo.
				iSuperSDKPay.paySuccess(orderId);
			}

			@Override
			public void onPayFailure(String msg)
			{
				iSuperSDKPay.payFailed(msg);
			}
		});

	}
	
	public void reportRoleData(Activity activity, final SelfRoleInfo selfRoleInfo,
							   final ISuperSDKCallback callback)
	{

		// isNew stays true only when leaveTime is exactly "0". For example, "0" gives true, "350"
		// gives false, and a null leaveTime also gives false because "0".equals(null) is false.
		boolean isNew = true;
		if (!"0".equals(selfRoleInfo.leaveTime)) {
				isNew = false;
			}
		MyLog.log(MyLog.TagSuperSDK, "leaveTime:" + selfRoleInfo.leaveTime + ", isNew:" + isNew );
		// Unlike submitRoleData, this call also passes the isNew flag, and both listener branches
		// log before forwarding to the callback.
		YYSDK.setRoleData(activity, selfRoleInfo.role_id, selfRoleInfo.role_name,selfRoleInfo.level,
				selfRoleInfo.serverId, selfRoleInfo.serverName, isNew, new RoleUploadListener() {
			@Override
			public void onRoleUploaded() {
				MyLog.log(MyLog.TagSuperSDK,  "onRoleUploaded" );
				callback.onSuccess();
			}

			@Override
			public void onRoleUploadFailure(	String errorMsg) {
				MyLog.log(MyLog.TagSuperSDK,  "onRoleUploadFailure" );
				callback.onFailed(errorMsg);
			}
					});
	}

	@Override
	public void submitRoleData(Activity activity, SelfRoleInfo selfRoleInfo, final ISuperSDKCallback callback)
	{
		// Sends the same role fields as reportRoleData but without an isNew flag; the result is
		// relayed to the callback with its own log tags.
		YYSDK.submitRoleData(activity, selfRoleInfo.role_id, selfRoleInfo.role_name,selfRoleInfo.level,
				selfRoleInfo.serverId, selfRoleInfo.serverName,
				new RoleUploadListener() {
					@Override
					public void onRoleUploaded()
					{
						MyLog.log(MyLog.TagSuperSDK,  "submitRoleDataSuccess" );
						callback.onSuccess();
					}

					@Override
					public void onRoleUploadFailure(	String errorMsg)
					{
						MyLog.log(MyLog.TagSuperSDK,  "submitRoleDataFailure" );
						callback.onFailed(errorMsg);
					}
				});
	}
}
