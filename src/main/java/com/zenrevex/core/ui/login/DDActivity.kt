/*
 * Shows popup messages described by Popout objects as dialogs hosted in a dedicated activity. The
 * companion showDialog pushes each popout onto a shared stack and starts this activity from the
 * current one, and onResume drains the stack and builds one dialog per popout. Each dialog is
 * registered through addDialog, whose dismiss listener asks finishActivity to end the activity
 * once no registered dialog is still showing. Button listeners are attached only after a dialog is
 * shown, and each routes its button's clicktype and clickcontent into the local action function.
 */
package com.zenrevex.core.ui.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenrevex.core.data.beans.Popout
import com.zenrevex.core.data.beans.UpdateConfig
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.exter.YYSDK
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.service.GameOpsService
import com.zenrevex.core.ui.ToastHelp
import com.zenrevex.core.ui.base.BaseActivity
import com.zenrevex.core.ui.dialog.MatthewH5Dialog
import com.zenrevex.core.ui.dialog.MyAlertDialog
import com.zenrevex.core.ui.dialog.PopoutHelper
import com.zenrevex.core.ui.dialog.RichTextDialog
import com.zenrevex.core.ui.widget.floatbubble.silentShow
import com.zenrevex.core.utils.CallBack
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.getScreenHeight
import com.zenrevex.core.utils.isLandScape
import com.zenrevex.core.utils.setAndGetAgreement
import org.jetbrains.anko.alert
import java.util.Stack

class DDActivity : BaseActivity() {

    /**
     * Holds every dialog this instance has created and is never cleared, so finishActivity checks
     * dialogs that were already dismissed as well.
     */
    val dialogs = arrayListOf<AlertDialog>()

    override fun onResume() {
        super.onResume()
        // The stack pops the most recently queued popout first, so several queued popouts open
        // newest first, each stacked over the one before.
        while (!pendingPopouts.empty()) {
            val popout = pendingPopouts.pop()
            showDialog(popout)
        }
    }

    /**
     * Called from every dialog's dismiss listener. It returns on the first dialog still showing.
     * For example, with two dialogs open, dismissing one keeps the activity, and dismissing the
     * second finishes it.
     */
    private fun finishActivity() {
        dialogs.forEach {
            if (it.isShowing) {
                return
            }
        }
        super.finish()
    }

    /**
     * Picks a layout from p.soleStyle: 1, 101 and 102 give a plain text alert, 2 an H5 view and 4
     * rich text. Any other value shows nothing.
     */
    fun showDialog(p: Popout) {
        // An unknown clicktype does nothing and leaves the dialog open. Type 3 shows a toast and
        // also keeps the dialog open.
        fun action(dialog: DialogInterface, clicktype: Int, clickcontent: String) {
            when (clicktype) {
                1 -> {
                    dialog.dismiss()
                    YYSDK.firmExit()
                    return
                }

                2 -> {
                    // For clicktype 2 the popout's style picks the extra step: 101 cancels
                    // real-name auth through the listener, 102 starts the phone auth check, and
                    // any other style only dismisses.
                    if (p.soleStyle == 101) {
                        LoginViewModel.loginChangeListener?.cancelRealNameAuth()
                    } else if (p.soleStyle == 102) {
                        GameOpsService.startPhoneAuthCheckService(this)
                    }
                    dialog.dismiss()
                    return
                }

                3 -> {
                    ToastHelp.toast(clickcontent)
                    return
                }

                4 -> {
                    DialogBuilder(this)
                        .setIntent(DialogActivity.FLAG_H5)
                        .bundle(
                            Bundle().apply {
                                putString("data", clickcontent)
                                putInt("type", 0)
                            }
                        )
                        .start()
                    dialog.dismiss()
                    return
                }

                5 -> {
                    // The !! throws if YConfig.user is null.
                    YConfig.user!!.idcardpopup = 2
                    GameOpsService.startRealAuthCheckService(this)
                    dialog.dismiss()
                    return
                }

                6 -> {
                    // clickcontent must parse as an Int, otherwise toInt throws
                    // NumberFormatException.
                    PopoutHelper.showDialog(clickcontent.toInt())
                    dialog.dismiss()
                    return
                }

                7 -> {
                    val uc = UpdateConfig()
                    // With closeBtn 0 the update type is 3. Any other value gives 1.
                    uc.updatetype = if (p.closeBtn == 0) 3 else 1
                    uc.versionurl = clickcontent
                    DialogBuilder(this)
                        .setIntent(DialogActivity.FLAG_ANNOUNCE)
                        .bundle(Bundle().apply { putSerializable("data", uc) })
                        .start()
                    dialog.dismiss()
                    return
                }

                8 -> {
                    YYSDK.logout(this)
                    dialog.dismiss()
                    return
                }

                9 -> {
                    dialog.dismiss()
                    setAndGetAgreement(true)
                    // Permissions are requested from the main activity rather than this one, and
                    // the !! throws if there is no main activity.
                    YYSDK.requestPrivacyPermissions(YYSApplication.getMainActivity()!!)
                    return
                }
            }
        }

        // Buttons get null listeners at build time. The real listeners are set on the Button views
        // after silentShow, because getButton only returns them once the dialog is shown. A
        // listener set this way replaces the default dismiss-on-click, so action alone decides
        // whether the dialog closes.
        fun builderDialog(context: Context, view: View): AlertDialog {
            val builder = AlertDialog.Builder(context)
            builder.setView(view)
            if (p.title.isNotEmpty()) {
                builder.setTitle(p.title)
            }
            // Cancelable only when closeBtn is exactly 1, whereas the plain alert path accepts any
            // non-zero value.
            builder.setCancelable(p.closeBtn == 1)
            if (p.btns.isNotEmpty()) {
                val btn = p.btns[0]
                builder.setPositiveButton(btn.name, null)
            }
            if (p.btns.size > 1) {
                builder.setNegativeButton(p.btns[1].name) { _, _ -> }
            }
            val dialog = builder.create()
            addDialog(dialog)
            dialog.silentShow()
            if (p.btns.isNotEmpty()) {
                val btn = p.btns[0]
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button.setOnClickListener {
                    action(dialog, btn.clicktype, btn.clickcontent)
                }
                if (btn.countdown > 0) {
                    PopoutHelper.setCountdown(button, btn.countdown)
                }
            }
            if (p.btns.size > 1) {
                val btn = p.btns[1]
                val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                button.setOnClickListener {
                    action(dialog, btn.clicktype, btn.clickcontent)
                }
                if (btn.countdown > 0) {
                    PopoutHelper.setCountdown(button, btn.countdown)
                }
            }
            return dialog
        }

        /**
         * 反转按钮
         */
        fun builderReversedDialog(context: Context, view: View): AlertDialog {
            // Mirrors builderDialog: btns[0] goes to the negative slot and btns[1] to the positive
            // slot.
            val builder = MyAlertDialog.Builder(context)
            builder.setView(view)
            if (p.title.isNotEmpty()) {
                builder.setTitle(p.title)
            }
            builder.setCancelable(p.closeBtn == 1)
            if (p.btns.isNotEmpty()) {
                val btn = p.btns[0]
                builder.setNegativeButton(btn.name, null)
            }
            if (p.btns.size > 1) {
                builder.setPositiveButton(p.btns[1].name, null)
            }
            val dialog = builder.create()
            addDialog(dialog)
            // A failure to show is logged instead of propagated.
            try {
                dialog.silentShow()
            } catch (e: Throwable) {
                KLog.e(e.message)
            }
            if (p.btns.isNotEmpty()) {
                val btn = p.btns[0]
                val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                button.setOnClickListener {
                    action(dialog, btn.clicktype, btn.clickcontent)
                }
                if (btn.countdown > 0) {
                    PopoutHelper.setCountdown(button, btn.countdown)
                }
            }
            if (p.btns.size > 1) {
                val btn = p.btns[1]
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button.setOnClickListener {
                    action(dialog, btn.clicktype, btn.clickcontent)
                }
                if (btn.countdown > 0) {
                    PopoutHelper.setCountdown(button, btn.countdown)
                }
            }
            return dialog
        }

        when (p.soleStyle) {
            //普通弹窗
            1, 101, 102 -> {
                // The anko alert uses p.content as the message. Its empty button handlers are
                // replaced by the listeners attached after showing.
                val dialog = alert(
                    p.content,
                    p.title,
                ) {
                    if (p.btns.isNotEmpty()) {
                        positiveButton(p.btns[0].name) {

                        }
                    }
                    if (p.btns.size > 1) {
                        negativeButton(p.btns[1].name) {

                        }
                    }
                }.build()
                dialog.setCancelable(p.closeBtn != 0)
                addDialog(dialog)
                dialog.silentShow()
                // The height is applied after showing, once the window attributes exist.
                setDialogHeight(dialog)
                if (p.btns.isNotEmpty()) {
                    val btn = p.btns[0]
                    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    button.setOnClickListener {
                        action(dialog, btn.clicktype, btn.clickcontent)
                    }
                    if (btn.countdown > 0) {
                        PopoutHelper.setCountdown(button, btn.countdown)
                    }
                }
                if (p.btns.size > 1) {
                    val btn = p.btns[1]
                    val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    button.setOnClickListener {
                        action(dialog, btn.clicktype, btn.clickcontent)
                    }
                    if (btn.countdown > 0) {
                        PopoutHelper.setCountdown(button, btn.countdown)
                    }
                }
            }

            //H5弹窗
            2 -> {
                // Declared before it is assigned so that the close callback can capture it. The
                // callback only runs later, by which time the variable holds the built dialog.
                var dialog: AlertDialog? = null
                dialog = builderDialog(
                    this, MatthewH5Dialog(
                        this,
                        1,
                        p.content,
                        p.closeBtn != 0,
                        CallBack {
                            dialog?.dismiss()
                        }
                    ).getView()
                )
            }

            //富文本
            4 -> {
                // Links in the rich text pass back a string that is parsed as an Int popout id for
                // PopoutHelper.
                val view = RichTextDialog.getView(applicationContext, p.content, p.links, CallBack {
                    PopoutHelper.showDialog(it.toInt())
                })
                builderReversedDialog(this, view)
            }
        }
    }

    /**
     * Replaces any dismiss listener already on the dialog with the one that tries to finish the
     * activity.
     */
    fun addDialog(dialog: AlertDialog) {
        dialogs.add(dialog)
        dialog.setOnDismissListener {
            finishActivity()
        }
    }

    /**
     * Uses integer arithmetic. In landscape with a screen height of 1080, the dialog is 1080*3/4 =
     * 810. In portrait with 2400, it is 2400*2/4 = 1200, which is half the screen.
     */
    fun setDialogHeight(dialog: AlertDialog) {
        dialog.window?.attributes?.let {
            it.height =
                if (isLandScape()) getScreenHeight() * 3 / 4 else getScreenHeight().let { ft ->
                    ft * 2 / 4
                }
            dialog.window?.setAttributes(it)
        }
    }

    companion object {
        /**
         * Lives in the companion object, so the queue is shared by all instances and outlives any
         * one activity.
         */
        val pendingPopouts = Stack<Popout>()

        var activity: Activity? = null
        /**
         * If there is no current activity, the popout stays queued until the next time a
         * DDActivity resumes.
         */
        fun showDialog(p: Popout) {
            pendingPopouts.add(p)
            YYSApplication.getCurrentActivity()?.let {
                it.startActivity(
                    Intent(
                        it,
                        DDActivity::class.java
                    )
                )
            }
        }
    }

}
