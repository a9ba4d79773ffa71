package com.mj.flutter_hotfix.model

/**
 * The Dart side's init arguments, filled by Gson.
 */
data class BuglyInitParam(
    var appId: String = "",
    var isDebug: Boolean = false,
    var canNotifyUserRestart: Boolean = false,
    var canAutoDownloadPatch: Boolean = false
)
