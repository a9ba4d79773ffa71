/*
 * Writes info-level messages to Logcat, under the caller's tag or the fixed "flutter_hotfix" tag.
 */
package com.mj.flutter_hotfix

import android.util.Log

object LogUtils {
    private const val TAG = "flutter_hotfix"

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }
}
