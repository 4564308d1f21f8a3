/*
 * Gives every screen shared hooks: each lifecycle change and every touch is reported to the
 * Tracker singleton, and permission results go to requestPermissionsResult. Activity results go to
 * YYSDK. Each lifecycle override runs the framework's super call first and the forwarder second,
 * so the tracker sees a state only after the framework has applied it.
 */
package com.zenrevex.core.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import com.zenrevex.core.exter.YYSDK
import com.zenrevex.core.inter.Tracker
import com.zenrevex.core.utils.requestPermissionsResult

open class BaseActivity : FragmentActivity() {

    override fun onRequestPermissionsResult(
        requestCode: Int, thePermissions: Array<String>, theGrantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, thePermissions, theGrantResults)
        requestPermissionsResult(this, requestCode, thePermissions, theGrantResults)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Tracker.instance.onLifeCycleCreate(this)
    }

    override fun onResume() {
        super.onResume()
        Tracker.instance.onLifeCycleResume(this)
    }

    override fun onStart() {
        super.onStart()
        Tracker.instance.onLifeCycleStart(this)
    }

    override fun onPause() {
        super.onPause()
        Tracker.instance.onLifeCyclePause(this)
    }

    /**
     * The touch is reported before super dispatches it, so the tracker receives every event,
     * including ones a child view later consumes.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Tracker.instance.onTouchEventDispatch(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onStop() {
        super.onStop()
        Tracker.instance.onLifeCycleStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Tracker.instance.onLifeCycleDestroy(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        YYSDK.onActivityResult(this, requestCode, resultCode, data)
    }
}
