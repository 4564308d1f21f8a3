/*
 * Runs runtime permission requests for an Activity and routes the outcome to callbacks.
 * askPermissionsFriendly stores the request code and a fresh PermissionHandler in file-level
 * state, lets init set its callbacks, then either reports success at once or asks the system,
 * optionally after a reason dialog. The Activity must pass its permission result to
 * requestPermissionsResult, which ignores other request codes, sorts the permissions into granted,
 * denied and never-ask-again lists and calls the matching callbacks.
 */
package com.zenrevex.core.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.widget.Toast

import org.jetbrains.anko.alert

/**
 * Each request starts a new handler, so only the callbacks its init sets run with its results.
 */
private var handler = PermissionHandler()
/**
 * Code of the most recent request; results with any other code are ignored.
 */
private var lastRequestCode = 0


val allPermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.READ_PHONE_STATE
)

val usualPermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
)

val privacyPermissions = arrayOf(
    Manifest.permission.READ_PHONE_STATE
)

var STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE
    private set

fun requestPermissionsResult(
    act: Activity, requestCode: Int, thePermissions: Array<String>,
    theGrantResults: IntArray
) {
    if (requestCode != lastRequestCode) {
        return
    }
    if (theGrantResults.isEmpty()) {
        return
    }

    var index = 0
    var granted = mutableListOf<String>()
    var failure = mutableListOf<String>()
    var neverAskAgain = mutableListOf<String>()

    // Relies on both arrays being in the same order, pairing the nth grant result with the nth
    // permission.
    theGrantResults.forEach {
        val per = thePermissions[index++]
        if (it == PackageManager.PERMISSION_GRANTED) {
            granted.add(per)
        } else {
            // A denied permission whose rationale the system would not show counts as
            // never-ask-again rather than failure.
            if (act.isUserCheckNeverAskAgain(per)) {
                neverAskAgain.add(per)
            } else if (it == PackageManager.PERMISSION_DENIED) {
                failure.add(per)
            }
        }
    }

    if (granted.size > 0) {
        handler.successCall?.invoke(granted)
    }

    if (failure.size > 0) {
        val res = handler.failureCall?.invoke(failure)
        res?.let {
            if (it.isNotEmpty()) {
                Toast.makeText(act, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    if (neverAskAgain.size > 0) {
        val res = handler.neverAskCall?.invoke(neverAskAgain)
        res?.let {
            if (it.isNotEmpty()) {
                // The confirm button opens this app's system settings page, where the user can
                // grant the permission by hand.
                act.alert(it, act.getString(resString("alert_dialog_normal_title"))) {
                    positiveButton(resString("confirm")) {
                        val intent = Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", act.packageName, null)
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        act.startActivityForResult(intent, 100)
                    }
                }.show()
            }
        }
    }
    handler.finally?.invoke(theGrantResults)
}


fun Activity.askPermissions(
    permissions: Array<String>,
    requestCode: Int, init: ((handler: PermissionHandler) -> Unit)? = null
) {
    askPermissionsFriendly(
        null, null, permissions,
        requestCode, init
    )
}

fun Activity.askPermissionsFriendly(title: String? = "Notice", msg: String?, permissions: Array<String>,
                                    requestCode: Int, init: ((handler: PermissionHandler) -> Unit)? = null) {
    lastRequestCode = requestCode
    handler = PermissionHandler()
    if (init != null) {
        init(handler)
    }
    // Already-granted permissions skip the system request: success gets the whole list and finally
    // gets an empty array.
    var isGranted = isPermissionGranted(*permissions)
    if (isGranted) {
        handler.successCall?.invoke(permissions.toList())
        handler.finally?.invoke(IntArray(0))
    } else {
        // The reason dialog is shown only when both title and msg are non-empty; askPermissions
        // passes null for both, so it goes straight to the system prompt.
        if (null != title && title.isNotEmpty() && null != msg && msg.isNotEmpty()) {
            showPermissionReasonAndRequest(title, msg, requestCode, *permissions)
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
    }
}


fun Context.isPermissionGranted(vararg permissions: String): Boolean {
    // Below Android M permissions are granted at install, so this returns true; an empty
    // permission list also returns true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
    }
    return true
}

fun Activity.showPermissionReasonAndRequest(
    title: String,
    message: String, requestCode: Int, vararg permissions: String
) {
    alert(message, title) {
        // The request is sent only if the user taps the positive button; dismissing the dialog
        // sends nothing and calls no callback.
        positiveButton(android.R.string.yes) {

            ActivityCompat.requestPermissions(
                this@showPermissionReasonAndRequest, permissions, requestCode
            )
        }
    }.show()

}


/**
 * 判断“不再提示”后是否有过授权操作，true(用户从未操作过权限请求或者权限拒绝时勾选了"不再提醒")
 */
fun Activity.isUserCheckNeverAskAgain(permission: String): Boolean {
    return !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
}
