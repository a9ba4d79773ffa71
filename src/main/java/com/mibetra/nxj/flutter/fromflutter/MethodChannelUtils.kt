/*
 * Serves three calls on the channel named after this class: privacy settings for the navigation
 * SDK, and turning a flashlight helper on or off. init registers the handler and then initialises
 * the helper with the given context.
 */
package com.mibetra.nxj.flutter.fromflutter

import android.content.Context

import com.amap.api.navi.NaviSetting
import com.mibetra.nxj.utils.FlashUtils
import com.mibetra.nxj.utils.FlashUtilsx

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MethodChannelUtils(messenger: BinaryMessenger, context: Context): MethodChannel.MethodCallHandler {
    var flash = FlashUtils();

    private var channel = MethodChannel(messenger, "com.mibetra.nxj.flutter.fromflutter.MethodChannelUtils")

    var myContext: Context? = null
    init {
        channel.setMethodCallHandler(this);
        myContext = context;

        // 手电筒
        flash.init(context);
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "androidGdInit" -> {
                // Passes fixed true flags to both privacy updates using the application context;
                // if myContext were null, the safe call would pass a null context. The reply is
                // always true.
                NaviSetting.updatePrivacyShow(myContext?.applicationContext, true, true)
                NaviSetting.updatePrivacyAgree(myContext?.applicationContext, true)
                result.success(true)
            }
            "openFlashlight" -> {
                flash.open();
                // The reply is read from FlashUtilsx.status after open returns, not from the flash
                // instance used to open it.
                result.success(FlashUtilsx.status)
            }
            "closeFlashlight" -> {
                flash.close();
                // The reply matches the light's new state: true once opened, false after
                // closing.
                result.success(false)
            }
        }
    }

}
