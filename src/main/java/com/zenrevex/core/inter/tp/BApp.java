/*
 * Application subclass that passes itself to YYSApplication.Companion.initApp once the platform's
 * onCreate has run.
 */
package com.zenrevex.core.inter.tp;

import android.app.Application;

import com.zenrevex.core.exter.YYSApplication;

public class BApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        YYSApplication.Companion.initApp(this);
        if(!TPSDKImpl.Companion.isFu()) {
            return;
        }

    }
}
