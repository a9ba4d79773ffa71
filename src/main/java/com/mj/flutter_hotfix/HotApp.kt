/*
 * Application base class that installs Tinker in attachBaseContext, which runs before onCreate.
 * Bugly setup is left to initBugly, which subclasses may override or call with their own app id.
 */
package com.mj.flutter_hotfix

import android.content.Context
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import io.flutter.app.FlutterApplication

open class HotApp : FlutterApplication() {
    companion object {
        private val TAG: String = HotApp::class.java.simpleName
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.i(TAG, "onCreate()")
    }

    open fun initBugly(buglyId: String){
        Bugly.init(this, buglyId, false)
        LogUtils.i("Bugly.init() app key:YOUR_BUGLY_APP_ID")
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        LogUtils.i(TAG, "attachBaseContext()")
        // Runs at the earliest application callback, ahead of onCreate and any initBugly call.
        Beta.installTinker()
        LogUtils.i("Beta.installTinker()")
    }
}
