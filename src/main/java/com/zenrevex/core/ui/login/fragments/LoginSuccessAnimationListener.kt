/*
 * Finishes the login-success animation. 550 ms after it ends, the listener hides the overlay
 * views, swaps the root background and calls updateUiWithUser with the logged-in user. Start and
 * repeat do nothing.
 */
package com.zenrevex.core.ui.login.fragments

import android.view.View
import android.view.animation.Animation
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.utils.resDrawable

internal class LoginSuccessAnimationListener(val fragment: LoginFragment,val user:User) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        // Posting on iv_ss runs the block on that view's UI thread after the delay.
        fragment.iv_ss.postDelayed(Runnable {
            fragment.fl_bg.visibility = View.GONE
            fragment.iv_ss.visibility = View.GONE
            fragment.csl_login_root.setBackgroundResource(resDrawable("shape_radius_bg"))
            fragment.updateUiWithUser(user)
        }, 550)
    }

    override fun onAnimationStart(animation: Animation?) {
    }

}
