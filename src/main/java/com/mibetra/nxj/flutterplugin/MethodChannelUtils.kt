/*
 * Answers flashlight requests from Flutter on a named method channel by forwarding them to the
 * FlashUtilsx singleton. The constructor must initialise FlashUtilsx before any call arrives,
 * because open and close read fields that init sets.
 */
package com.mibetra.nxj.flutterplugin

import android.content.Context

import com.mibetra.nxj.utils.FlashUtils
import com.mibetra.nxj.utils.FlashUtilsx

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MethodChannelUtils(messenger: BinaryMessenger, context: Context) : MethodChannel.MethodCallHandler  {
    var flash = FlashUtils()
    var channel:MethodChannel
    var myContext:Context? = null


    init {
        channel = MethodChannel(messenger, "com.mibetra.nxj.flutterplugin.MethodChannel")
        channel.setMethodCallHandler(this)
        myContext = context
        flash.init(context)
        // The !! cannot fail here, because myContext was assigned just above.
        FlashUtilsx.init(myContext!!)
    }
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "openFlashlight" -> {
                FlashUtilsx.open()
                // The reply is the torch state after the call: true once opened, false after
                // closing.
                result.success(FlashUtilsx.status)
            }
            "closeFlashlight" -> {
                FlashUtilsx.close()
                // Once close returns, FlashUtilsx.status is false, so this constant reply matches
                // it.
                result.success(false)
            }
        }
    }
}
