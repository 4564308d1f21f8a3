/*
 * Splash screen that checks for an announcement or update once per process, then moves on to
 * login. On the first onStart it shows a cancelable loader and calls GameDataSource.update in the
 * background. On the UI thread it either opens OpDialogFragment with the update info, when popout
 * has text, or navigates to LoginFragment. Later starts skip the check and go to login with
 * popSelf false. A result is dropped if the context has been collected or the fragment's state is
 * saved.
 */
package com.zenrevex.core.ui.login.fragments

import android.os.Bundle
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.model.datasource.GameDataSource
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.ops.OpDialogFragment

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SplashFragment: BaseFragment() {

    companion object {
        /**
         * Being in the companion, this flag is shared by all instances for the life of the
         * process.
         */
        var detectUpdates = AtomicBoolean(false)
    }

    override fun onStart() {
        super.onStart()
        initSDK()
    }

    private fun initSDK() {
        checkAnnounceAndUpdate()
    }

    private fun checkAnnounceAndUpdate() {
        //only perform once
        if (detectUpdates.getAndSet(true)) {
            go2Login(false)
            return
        }

        showLoading(cancelable = true)
        // The background task holds only a weak reference, and it is checked again when the result
        // arrives.
        val actRef = WeakReference(mContext)

        doAsync {
            YLogger.d("Game check update...")
            val result = GameDataSource.update()
            uiThread {
                dismissLoading()
                // Navigating after state is saved would mean a fragment transaction after
                // onSaveInstanceState, so the result is dropped instead.
                if (actRef.get() == null || mStateSaved)
                    return@uiThread

                if (result is Result.Success) {
                    val updateInfo = result.data
                    updateInfo.popout.let {
                        // A null or empty popout leads to login, while any text opens the dialog.
                        if (it.isNullOrEmpty()) {
                            go2Login()
                        } else {
                            YLogger.d("Game have new version!")
                            val tag = OpDialogFragment::class.java.name
                            val bundle = Bundle().apply {
                                // The whole update info goes under the "data" key, so it must be
                                // Serializable.
                                this.putSerializable("data", updateInfo)
                            }
                            listener?.onNavigateTo(
                                OpDialogFragment::class.java, tag,
                                bundle, true
                            )
                        }
                    }

                } else {
                    // A failed update check does not block login.
                    go2Login()
                }
            }
        }

    }

    /**
     * popSelf defaults to true. Only the repeat-start path passes false.
     */
    private fun go2Login(popSelf: Boolean = true) {
        val tag = LoginFragment::class.java.name
        listener?.onNavigateTo(
            LoginFragment::class.java,
            tag, null,
            popSelf
        )
    }

}
