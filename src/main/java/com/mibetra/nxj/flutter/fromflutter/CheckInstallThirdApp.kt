/*
 * Answers Flutter queries on the channel named after this class about whether two external map
 * apps are installed, replying true or false. Each check first scans the installed package list
 * for an exact name, ignoring case, and then falls back to a direct package lookup. A positive
 * result is cached in a field and never rechecked, while a negative result triggers a fresh scan
 * on every call.
 */
package com.mibetra.nxj.flutter.fromflutter

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// 检查是否安装了高德地图或百度地图
class CheckInstallThirdApp(messenger: BinaryMessenger, context: Activity): MethodChannel.MethodCallHandler {
    private var channel = MethodChannel(messenger, "com.mibetra.nxj.flutter.fromflutter.CheckInstallThirdApp")
    var activity: Activity? = null


    // 用来记录是否已经安装了高德地图
    private var existGdMapApp = false
    // 用来记录是否已经安装了百度地图
    private var existBdMapApp = false

    init {
        channel.setMethodCallHandler(this);
        activity = context;
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "hasGdMapApp" -> {
                // The Boolean is forwarded as-is; the check runs on the calling thread and may
                // walk every installed package.
                if(hasGdMapApp()){
                    result.success(true)
                }else{
                    result.success(false)
                }
            }
            "hasBdMapApp" -> {
                if(hasBdMapApp()){
                    result.success(true)
                }else{
                    result.success(false)
                }
            }
        }
    }

    /**
     * Returns false when there is no activity. Once existGdMapApp becomes true, this returns it
     * without touching the package manager again, so an uninstall later in the process's life is
     * not noticed.
     */
    fun hasGdMapApp(): Boolean {
        if (activity == null) return false
        if (!existGdMapApp) {
            if (activity == null) {
                return false;
            }
            val pm = activity!!.packageManager ?: return false
            val installedPackages = pm.getInstalledPackages(0)
            for (i in installedPackages.indices) {
                val packageInfo = installedPackages[i]
                // Logs each scanned package name under the tag appname, so one check can emit as
                // many log lines as there are installed packages.
                Log.i("appname", packageInfo.packageName)
                if (packageInfo.packageName.equals("com.autonavi.minimap", ignoreCase = true)) {
                    existGdMapApp = true
                    break
                }
            }
            // A second, direct lookup by name covers a package the scan did not list.
            if (!existGdMapApp) {
                try {
                    // The flag is set to true before the lookup. getPackageInfo throws
                    // NameNotFoundException when the package is absent, and the catch resets the
                    // flag, so it stays true only if the lookup returned.
                    existGdMapApp = true
                    activity!!.packageManager.getPackageInfo(
                        "com.autonavi.minimap",
                        PackageManager.GET_GIDS
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    existGdMapApp = false
                }
            }
        }
        return existGdMapApp
    }

    /**
     * Same scan, fallback and caching as hasGdMapApp, but for the package com.baidu.BaiduMap and
     * its own flag existBdMapApp.
     */
    fun hasBdMapApp(): Boolean {
        if (activity == null) return false
        if (!existBdMapApp) {
            if (activity == null) {
                return false
            }
            val pm = activity!!.packageManager ?: return false
            val installedPackages = pm.getInstalledPackages(0)
            for (i in installedPackages.indices) {
                val packageInfo = installedPackages[i]
                Log.i("appname", packageInfo.packageName)
                if (packageInfo.packageName.equals("com.baidu.BaiduMap", ignoreCase = true)) {
                    existBdMapApp = true
                    break
                }
            }
            if (!existBdMapApp) {
                try {
                    existBdMapApp = true
                    activity!!.packageManager.getPackageInfo(
                        "com.baidu.BaiduMap",
                        PackageManager.GET_GIDS
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    existBdMapApp = false
                }
            }
        }
        return existBdMapApp
    }
}
