/*
 * Holds the callbacks that one permission request reports its results to, set through the
 * builder-style methods below.
 */
package com.zenrevex.core.utils

class PermissionHandler {
    var successCall: ((List<String>) -> Unit)? = null
    /**
     * Its returned text, when non-empty, is shown to the user as a toast.
     */
    var failureCall: ((List<String>) -> String)? = null
    var neverAskCall: ((List<String>) -> String)? = null
    var finally: ((IntArray) -> Unit)? = null

    fun onSuccess(handler: (List<String>) -> Unit) {
        this.successCall = handler
    }

    fun onFailure(handler: (List<String>) -> String) {
        this.failureCall = handler
    }

    fun onNeverAskAgain(handler: (List<String>) -> String) {
        this.neverAskCall = handler
    }

    fun finally(handler: (IntArray) -> Unit) {
        this.finally = handler
    }

}
