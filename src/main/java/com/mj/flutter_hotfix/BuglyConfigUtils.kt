/*
 * Copies the patch flags from a BuglyInitParam onto Bugly's static Beta settings, installs a patch
 * listener that writes each stage to LogUtils, and only then calls Bugly.init with the app id and
 * debug flag, so every setting is in place before Bugly starts.
 */
package com.mj.flutter_hotfix

import android.content.Context
import com.mj.flutter_hotfix.model.BuglyInitParam
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import java.util.Locale

/**
 * Stateless singleton; each call reassigns the same global Beta fields, so the last call's values
 * win.
 */
object BuglyConfigUtils {
    /**
     * Applies the patch settings from bean, then starts Bugly; every listener callback only logs.
     */
    fun initBuglyConfig(context: Context, bean: BuglyInitParam) {
        LogUtils.i("BuglyConfigUtils.initBuglyConfig() bean:$bean")
        //设置是否提示用户重启的开关
        Beta.canNotifyUserRestart = bean.canNotifyUserRestart

        //设置是否自动下载补丁
        Beta.canAutoDownloadPatch = bean.canAutoDownloadPatch

        //补丁回调接口，可以监听补丁接收、下载、合成的回调(设置补丁下载监听器)
        Beta.betaPatchListener = object : BetaPatchListener {
            override fun onPatchReceived(patchFile: String) {
                LogUtils.i("onPatchReceived() patchFile:$patchFile")
            }

            // The percent uses Long integer math, savedLength*100/totalLength, so 512 of 2048
            // gives 25; a zero totalLength yields 0 instead of throwing ArithmeticException.
            override fun onDownloadReceived(savedLength: Long, totalLength: Long) {
                // Formatted with the default locale, so digits follow the device language.
                val progress = String.format(
                    Locale.getDefault(), "%s %d%%",
                    Beta.strNotificationDownloading,
                    (if (totalLength != 0L) savedLength * 100 / totalLength else 0L).toInt()
                )
                LogUtils.i("onDownloadReceived() savedLength:$savedLength,totalLength:$totalLength,progress:$progress")
            }

            override fun onDownloadSuccess(msg: String) {
                LogUtils.i("onDownloadSuccess() msg:$msg")
            }

            override fun onDownloadFailure(msg: String) {
                LogUtils.i("onDownloadFailure() msg:$msg")
            }

            override fun onApplySuccess(msg: String) {
                LogUtils.i("onApplySuccess() msg:$msg")
            }

            override fun onApplyFailure(msg: String) {
                LogUtils.i("onApplyFailure() msg:$msg")
            }

            override fun onPatchRollback() {
                LogUtils.i("onPatchRollback()")
            }
        }

        //这里初始化Bugly，对bugly参数appId和是否开启调式debug模式完成配置
        Bugly.init(context, bean.appId, bean.isDebug)
    }
}
