/*
 * Reports the JVM's HTTP proxy settings to Dart over a method channel. Attaching registers this
 * object as the handler, the single supported method reads two system properties, and detaching
 * unregisters the handler.
 */
package com.example.nxj_dio_tool

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class NxjDioToolPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "kProxyManagerChannel")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "kChannelActionTakeUpdate") {
      // Either entry is null when its property is unset, and the port is sent as a string, not a
      // number.
      val map = mapOf("kProxyHostName" to System.getProperty("http.proxyHost"), "kProxyPort" to System.getProperty("http.proxyPort"))
      result.success(map)
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
