/*
 * Shows splash layouts full screen one after another, each for a delay taken from deleySets, then
 * opens MainActivity with no transition and finishes. Each step is a Handler callback that
 * schedules the next, and onDestroy removes any still pending.
 */
package com.privozo.afksummer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {

    /**
     * Only the first instance shows the splash, and later ones finish at once while it lives. It is
     * cleared when that instance is destroyed.
     */
    private static Activity mActivity;

    private Handler handler;
    private final int SPLASH_DISPLAY_LENGHT = 3000;

    /**
     * currentCount indexes the next delay and layout, and splashCount caps the number of steps.
     * With 1, only the first layout shows, for 5000 ms, before MainActivity opens, even though two
     * layouts and six delays are defined.
     */
    int currentCount = 0;
    int splashCount = 1;
    int[] deleySets = {5000, 2000, 2000, 2000, 2000, 2000};
    final int[] splashLayouts = {
            R.layout.splash_layout1,
            R.layout.splash_layout2};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The first layout is set before the duplicate check, so a duplicate shows it briefly
        // before finishing.
        setContentView(splashLayouts[0]);

        if (mActivity != null && !mActivity.equals(this)) {
            finish();
            return;
        }
        mActivity = this;
        ShowSplash(deleySets[currentCount]);
        currentCount++;
    }

    public void ShowSplash(long deleyLong) {
        Log.d("Unity", "ShowSplash: " + deleyLong);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each step schedules the next one before switching layout, so splashCount must
                // not exceed splashLayouts.length.
                if (currentCount >= splashCount) {
                    ShowComplete();
                } else {
                    ShowSplash(deleySets[currentCount]);
                    Log.d("Unity", "currentCount: " + currentCount);
                    setContentView(splashLayouts[currentCount]);
                    currentCount++;
                }
            }
        }, deleyLong);
    }

    public void ShowComplete() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);

        startActivity(intent);
        finish();
        // Called right after finish to turn off the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks stops a queued step from opening MainActivity after this
        // instance is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (mActivity == this) mActivity = null;
    }
}
