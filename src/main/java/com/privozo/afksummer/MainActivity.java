/*
 * Hosts the game's player activity and connects it to the SuperYY SDK. The SDK and its listeners
 * are set up in onCreate before the base class starts. The public methods forward login, logout,
 * payment, role reports and exit to the SDK. Login results come back through the account-change
 * callback, which packs them into JSON with an "event" code and passes them on through
 * SendJsonToUnity. Payment and role methods take a JSON string that SelfPayInfo or SelfRoleInfo
 * parses first.
 */
package com.privozo.afksummer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.privozo.afksummer.supersdk.ISuperSDKAccountChange;
import com.privozo.afksummer.supersdk.ISuperSDKCallback;
import com.privozo.afksummer.supersdk.SuperLoginSuccessData;
import com.privozo.afksummer.supersdk.SuperSDKName;
import com.privozo.afksummer.supersdk.sdks.SuperYY;
import com.zenrevex.core.exter.ExitHelper;
import com.zenrevex.core.exter.YYSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        // initSDK runs before super.onCreate, so the SDK and its listeners exist before the base
        // activity sets itself up.
        initSDK();
        super.onCreate(bundle);
    }

    @Override
    public void init()
    {
        super.init();
    }



    private void initSDK()
    {
        //super sdk 初始化
        _superSDK = new SuperYY(
                SuperSDKName.YY,
                "");

        _superSDK.init(this);

        // The init callback only logs the outcome; nothing else here waits on it.
        _superSDK.setInitListener(this, new ISuperSDKCallback() {
            @Override
            public void onSuccess() {
                MyLog.log(MyLog.TagSuperSDK, "SuperSDK初始化成功。");
            }

            @Override
            public void onFailed(String message) {
                MyLog.log(MyLog.TagSuperSDK, "SuperSDK初始化失败:" + message);
            }
        });

        //super sdk 切换账号回调监听
        _superSDK.setAccountChangeCallback(this, new ISuperSDKAccountChange() {
            @Override
            public void onLogout() {
                MyLog.log(MyLog.TagSuperSDK, "logout");
                // Logout sends a JSON object holding only event code 20000010.
                JSONObject json = new JSONObject();
                try {
                    json.put("event", 20000010);//退出登录
                    SendJsonToUnity(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginSuccess(SuperLoginSuccessData loginSuccessData) {
                MyLog.log(MyLog.TagSuperSDK, "onLoginSuccess");

                // Login success sends event 10000099 with uid, token, time and sessid copied from
                // loginSuccessData.
                JSONObject json = new JSONObject();
                try {
                    json.put("event", 10000099);//登录成功
                    json.put("uid", loginSuccessData.userId);
                    json.put("token", loginSuccessData.gameToken);

                    json.put("time", loginSuccessData.time);
                    json.put("sessid", loginSuccessData.sessionId);

                    MyLog.log("登录：" + json.toString());
                    SendJsonToUnity(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailure(String message) {
                // Failure and cancel are only logged; nothing is passed on.
                MyLog.log(MyLog.TagSuperSDK, "onLoginFailure:" + message);
            }

            @Override
            public void onLoginCancel() {
                MyLog.log(MyLog.TagSuperSDK, "onLoginCancel");
            }
        });

        // A back press handled by YYSDK's exit helper calls showGameExit, and exitConfirm does
        // nothing here.
        YYSDK.setExitHelp(new ExitHelper(this) {
            @Override
            public void exitConfirm() {

            }

            @Override
            public void backClick() {
                showGameExit();
            }
        });
    }

    public void login()
    {
        // login, logout and pay post to the UI thread, so callers may use any thread; the SDK call
        // runs after the method has returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _superSDK.login(MainActivity.this,null);
            }
        });
    }

    public void logout()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _superSDK.loginOut(MainActivity.this);
            }
        });
    }

    public void pay(final String payData)
    {
        MyLog.log(MyLog.TagSuperSDK, "pay->" + payData);

        // payData is parsed on the calling thread before posting. A parse error is only printed,
        // leaving some fields null, and pay still goes ahead.
        final SelfPayInfo payInfo = new SelfPayInfo();
        payInfo.init(payData);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _superSDK.pay(MainActivity.this, payInfo, _superSDK.superSDKPayCallback);
            }
        });
    }

    /**
     * reportRoleData sends submitRoleData, while enterServer sends the SDK's reportRoleData; both
     * run on the calling thread, and a parse error leaves fields null.
     */
    public void reportRoleData(String data)
    {
        MyLog.log("dgame reportRoleData");
        SelfRoleInfo roleInfo = new SelfRoleInfo();
        roleInfo.init(data);

        _superSDK.submitRoleData(this, roleInfo, _superSDK.superSDKSubmitRoleDataCallback);
    }

    public void enterServer(String data)
    {
        MyLog.log("dgame enterServer");
        SelfRoleInfo roleInfo = new SelfRoleInfo();
        roleInfo.init(data);

        _superSDK.reportRoleData(this, roleInfo, _superSDK.superSDKReportRoleDataCallback);
    }

    public void createRole(String data){
    }
    public void vipLevChange(String data){
        MyLog.log("vipLevChange "+data);
        _superSDK.vipLevChange(this, data);
    }
    public void passGuanqia(){
        MyLog.log("passGuanqia ");
        _superSDK.passGuanqia();
    }
    //请求退出游戏
    public void exit()
    {
        MyLog.log("request exit game.");
        // Exit is handed to YYSDK.onExit rather than finishing the activity here.
        YYSDK.onExit();
    }

    public String getDeviceID()
    {
        return DevicesUtil.getUniqueId(this);
    }

    public void joinQQGroup(String url) {

        // The intent has data but no action; if starting it throws, a toast is shown instead.
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            showToast("未安装QQ软件或安装的版本不支持！");
        }
    }

    public void showWebView(String data) throws JSONException {
        // Both url and title are required. A missing key throws JSONException to the caller before
        // any activity starts.
        JSONObject jsonObject = new JSONObject(data);
        String url = jsonObject.getString("url");
        String title = jsonObject.getString("title");

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
