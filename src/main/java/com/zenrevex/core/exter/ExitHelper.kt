/*
 * Passes an exit request for the held Activity to YYSDK.exit, whose callback finishes the exit
 * with YYSDK.firmExit only on the confirm code.
 */
package com.zenrevex.core.exter

import android.app.Activity

import cn.gundam.sdk.shell.exception.AliLackActivityException
import cn.gundam.sdk.shell.exception.AliNotInitException

open class ExitHelper(var act: Activity) {

    var back: OnExitCallback = OnExitCallback { index ->
        when (index) {
            YYStatusCode.EXIT_CONFIRM -> YYSDK.firmExit()
        }
    }

    @Throws(AliLackActivityException::class, AliNotInitException::class)
    fun exit() {
        if (YYSDK.isExitExecute()) {
            // Subclasses can override backClick to change this branch; by default it makes the
            // same YYSDK.exit call as the else branch.
            backClick()
        } else {
            YYSDK.exit(this.act, this.back)
        }
    }

    @Throws(AliLackActivityException::class, AliNotInitException::class)
    open fun backClick() {
        YYSDK.exit(this.act, back)
    }

    open fun exitConfirm() {

    }


}
