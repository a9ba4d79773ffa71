/*
 * Bridges the "flutter_hotfix" method channel to Bugly Beta patch and upgrade calls and to
 * restarting or exiting the process. onAttachedToEngine registers this object as the handler and
 * keeps the application context, which the init and restart branches need. If those calls arrive
 * before attachment, the null context makes them skip that work. Each known method name maps to
 * one branch of onMethodCall, and unknown names get notImplemented.
 */
package com.mj.flutter_hotfix

import android.content.Context
import android.content.Intent
import android.os.Process
import com.google.gson.Gson
import com.mj.flutter_hotfix.model.BuglyInitParam
import com.tencent.bugly.beta.Beta
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterHotfixPlugin : FlutterPlugin, MethodCallHandler {
    companion object {
        private val TAG = FlutterHotfixPlugin::class.java.simpleName
        private const val METHOD_INIT = "init"
        private const val CLEAN_PATCH = "cleanPatch"
        private const val METHOD_CHECK_UPGRADE = "checkUpgrade"
        private const val RESTART = "restart"
        private const val KILL_APP = "killApp"
        private const val DOWNLOAD = "download"
    }

    /**
     * Built on first use, so Gson is only created once an init call arrives.
     */
    private val gson: Gson by lazy {
        Gson()
    }

    private lateinit var channel: MethodChannel
    /**
     * Nullable so init and restart can skip their context work through let instead of failing when
     * no engine has attached yet.
     */
    private var appContext: Context? = null


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_hotfix")
        channel.setMethodCallHandler(this)
        appContext = flutterPluginBinding.applicationContext
        LogUtils.i(TAG, "onAttachedToEngine---:$appContext")
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        LogUtils.i(TAG, "onMethodCall---:${call.method}")
        when (call.method) {
            METHOD_INIT -> {
                LogUtils.i(TAG, call.arguments.toString())
                appContext?.let {
                    LogUtils.i("init")
                    // The arguments are turned back into text with toString() and parsed as JSON
                    // into BuglyInitParam, so the Dart side must send a value whose string form is
                    // JSON, such as an already encoded string. success(null) is sent even when the
                    // context was null and nothing was configured.
                    val parseResult =
                        gson.fromJson(call.arguments.toString(), BuglyInitParam::class.java)
                    BuglyConfigUtils.initBuglyConfig(it, parseResult)
                }
                result.success(null)
            }
            CLEAN_PATCH -> {
                LogUtils.i("cleanTinkerPatch()")
                // Removes the installed patch through Beta, then answers Dart with null.
                Beta.cleanTinkerPatch(true)
                result.success(null)
            }
            METHOD_CHECK_UPGRADE -> {
                Beta.checkUpgrade()
                LogUtils.i("Beta.checkUpgrade()")
                result.success(null)
            }
            RESTART -> {
                LogUtils.i("restart()")
                // Starts the app's own launch intent in a new task, then kills the current
                // process, so the caller receives no result from this branch.
                appContext?.let {
                    val intent = it.packageManager.getLaunchIntentForPackage(it.packageName)
                    intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    it.startActivity(intent)
                    Process.killProcess(Process.myPid())//杀死应用进程
                }
            }
            DOWNLOAD -> {
                LogUtils.i("downloadPatch()")
                Beta.downloadPatch()
                result.success(null)
            }
            KILL_APP -> {
                LogUtils.i("System.exit(0)")
                // Ends the process directly, so no reply reaches Dart.
                System.exit(0)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Only the handler is cleared. appContext keeps its reference after detachment.
        channel.setMethodCallHandler(null)
    }
}
