/*
 * Runs the game inside one full-screen Unity view and keeps the SDK in step with the activity.
 * Each lifecycle callback first lets Activity do its own work, then passes the same arguments,
 * plus this activity, to _superSDK. The exception is onDestroy, which tells the SDK before the
 * activity is torn down. The game reaches back through the public methods: SendJsonToUnity pushes
 * events into the engine, while showGameExit and showToast move onto the UI thread before touching
 * any view.
 */
package com.privozo.afksummer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.privozo.afksummer.supersdk.SuperSDKBase;
import com.unity3d.player.UnityPlayer;
import com.zenrevex.core.exter.YYSDK;

/**
 * The game's activity: hosts the Unity player's view and forwards each lifecycle call to the SDK
 * in _superSDK, which a subclass sets before onCreate.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Must be non-null before onCreate runs, because every forwarded callback dereferences it
     * without a check.
     */
    protected SuperSDKBase _superSDK;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view is in place before _superSDK.onCreate is called, so the SDK gets an activity
        // whose content is already set.
        init();
        _superSDK.onCreate(this, bundle);
    }

    /**
     * Sets up the full-screen window and the Unity player's view.
     */
    public void init()
    {
        // requestWindowFeature has to come before setContentView below, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UnityPlayer unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        // Focus goes to the player so that key events reach the engine.
        unityPlayer.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        _superSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        _superSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _superSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        _superSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        _superSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity is still fully alive.
        _superSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        _superSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _superSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _superSDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        _superSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Sends a JSON event to the game: the engine calls SDKManager.OnSDKMessage with it.
     */
    public void SendJsonToUnity(String json)
    {
        // The first two arguments must match a GameObject name and a method on it in the loaded
        // scene, or Unity delivers nothing.
        UnityPlayer.UnitySendMessage("SDKManager", "OnSDKMessage", json);
    }

    /**
     * The game's own exit prompt; confirming ends the game through YYSDK.firmExit().
     */
    public void showGameExit()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cancel button passes a null listener, so it only dismisses the dialog and
                // the game goes on.
                new AlertDialog.Builder(UnityPlayerActivity.this)
                        .setTitle("退出游戏")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                YYSDK.firmExit();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    public void showToast(final String msg)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
