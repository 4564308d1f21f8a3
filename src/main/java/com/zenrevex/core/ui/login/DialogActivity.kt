/*
 * Hosts one fragment screen at a time in a container, picking the first screen from an integer
 * flag taken from saved state or the launching intent. onNavigateTo reuses or creates the fragment
 * for a tag, optionally pops the current entry, then replaces the container and pushes a back
 * stack entry. keyIntent and mData are saved so that recreation knows the starting screen. Back
 * presses go to the top BaseFragment before the back stack.
 */
package com.zenrevex.core.ui.login

import android.os.Bundle
import android.support.v4.app.Fragment
import com.zenrevex.core.ui.OnFragmentNavigateListener
import com.zenrevex.core.ui.WithOutBubble
import com.zenrevex.core.ui.base.BaseActivity
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.gift.GiftListFragment
import com.zenrevex.core.ui.login.fragments.AccountChangeFragment
import com.zenrevex.core.ui.login.fragments.CustomServiceFragment
import com.zenrevex.core.ui.login.fragments.LoginFragment
import com.zenrevex.core.ui.login.fragments.SplashFragment
import com.zenrevex.core.ui.login.fragments.UserCenterFragment
import com.zenrevex.core.ui.ops.H5Fragment
import com.zenrevex.core.ui.ops.MatthewH5Fragment
import com.zenrevex.core.ui.ops.OpDialogFragment
import com.zenrevex.core.ui.pay.PayMainFragment
import com.zenrevex.core.ui.recommend.RecommendListFragment
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

class DialogActivity : BaseActivity(), OnFragmentNavigateListener, WithOutBubble {

    /**
     * Defaults to 0, which is FLAG_SPLASH; together with mData it is what onSaveInstanceState
     * writes.
     */
    private var keyIntent: Int = 0
    private var mData: Bundle? = null

    companion object {
        const val KEY_INTENT = "intent"
        const val KEY_DATA = "data"

        /**
         * These are the values DialogBuilder passes under KEY_INTENT; onCreate maps each one to
         * the first fragment to show.
         */
        const val FLAG_SPLASH = 0
        const val FLAG_LOGIN = 1
        const val FLAG_PAY = 2
        const val FLAG_ANNOUNCE = 3
        const val FLAG_H5 = 4
        const val FLAG_USER_CENTER = 5
        const val FLAG_ACCOUNT_CHANGE = 6
        const val FLAG_SERVICE = 7
        const val FLAG_GIFT = 8
        const val FLAG_RECOMMEND = 9
        const val FLAG_H5_MATTHEW = 10

    }

    /**
     * Only pops the top entry; unlike onBackPressed it does not finish the activity when the stack
     * empties.
     */
    override fun finishFragment() {
        supportFragmentManager.popBackStackImmediate()
    }

    override fun onNavigateTo(cls: Class<out BaseFragment>, tag: String, data: Bundle?, popSelf: Boolean) {
        // A fragment already registered under the tag is reused and keeps its earlier arguments,
        // so the new data bundle is then ignored.
        var frag: Fragment? = supportFragmentManager!!.findFragmentByTag(tag)
        if (frag == null) {
            frag = cls.newInstance()
            frag.arguments = data
        }
        // Popping before the replace drops the current screen from the back stack, so back skips
        // it.
        if (popSelf) {
            supportFragmentManager.popBackStackImmediate()
        }
        // Only these four tags update keyIntent and mData. For other destinations the previous flag
        // and its data stay and are what gets restored.
        when (tag) {
            H5Fragment::class.java.name -> {
                keyIntent = FLAG_H5
                mData = data
            }
            PayMainFragment::class.java.name -> {
                keyIntent = FLAG_PAY
                mData = data
            }
            SplashFragment::class.java.name -> {
                keyIntent = FLAG_SPLASH
                mData = data
            }
            LoginFragment::class.java.name -> {
                keyIntent = FLAG_LOGIN
                mData = data
            }
        }
        // The tag names both the fragment and its back stack entry. commitAllowingStateLoss lets
        // navigation run after state has been saved, at the risk of losing this transaction if the
        // activity is then destroyed.
        supportFragmentManager.beginTransaction().replace(resId("container"), frag!!, tag).addToBackStack(tag).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(resLayout("activity_yi_login"))
        hideSystemUI()
        // Saved state wins over the launching intent on recreation; a missing flag extra falls
        // back to FLAG_SPLASH.
        savedInstanceState?.let {
            keyIntent = it.getInt(KEY_INTENT)
            mData = it.getBundle(KEY_DATA)
        } ?: run {
            keyIntent = intent.getIntExtra(KEY_INTENT, FLAG_SPLASH)
            mData = intent.getBundleExtra(KEY_DATA)
        }
        // A flag outside 0 to 10 matches no branch and leaves the container empty. A recreated
        // activity whose back stack was restored keeps it and opens nothing again.
        if (supportFragmentManager.backStackEntryCount == 0) when (keyIntent) {
            // Splash and login are opened with null data, and the tag branch in onNavigateTo then
            // sets mData to null even if the intent carried a bundle.
            FLAG_SPLASH -> {
                onNavigateTo(SplashFragment::class.java, SplashFragment::class.java.name, null)
            }
            FLAG_LOGIN -> {
                onNavigateTo(LoginFragment::class.java, LoginFragment::class.java.name, null)
            }
            FLAG_PAY -> {
                onNavigateTo(PayMainFragment::class.java, PayMainFragment::class.java.name, mData)
            }
            FLAG_ANNOUNCE -> {
                onNavigateTo(OpDialogFragment::class.java, OpDialogFragment::class.java.name, mData)
            }
            FLAG_H5 -> {
                onNavigateTo(H5Fragment::class.java, H5Fragment::class.java.name, mData)
            }
            FLAG_USER_CENTER -> {
                onNavigateTo(UserCenterFragment::class.java, UserCenterFragment::class.java.name, null)
            }
            FLAG_ACCOUNT_CHANGE -> {
                onNavigateTo(AccountChangeFragment::class.java, AccountChangeFragment::class.java.name, mData)
            }
            FLAG_SERVICE -> {
                onNavigateTo(CustomServiceFragment::class.java, CustomServiceFragment::class.java.name, null)
            }
            FLAG_GIFT -> {
                onNavigateTo(GiftListFragment::class.java, GiftListFragment::class.java.name, null)
            }
            FLAG_RECOMMEND -> {
                onNavigateTo(RecommendListFragment::class.java, RecommendListFragment::class.java.name, null)
            }
            FLAG_H5_MATTHEW -> {
                onNavigateTo(MatthewH5Fragment::class.java, MatthewH5Fragment::class.java.name, mData)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_INTENT, keyIntent)
        outState.putBundle(KEY_DATA, mData)
    }

    override fun onBackPressed() {
        // The last fragment in the manager's list is taken as the current screen; one that is not
        // a BaseFragment is treated as none.
        val curfrag = supportFragmentManager.fragments.lastOrNull() as? BaseFragment
        if (curfrag == null || !curfrag.onBackPressed())
            super.onBackPressed()
        // Once super has popped the last entry the container would be empty, so the activity
        // finishes instead.
        if (supportFragmentManager.backStackEntryCount <= 0) {
            finish()
        }
    }
}
