/*
 * Connects Dart calls on a named method channel to SafeBoxSDK and NetManage. Attaching registers
 * the handler and passes the application context to SafeBoxSDK.uidInit before any call can arrive.
 * Most requests read string arguments, do their SDK or network work in a GlobalScope coroutine,
 * and send the reply back through uiThreadHandler. Network and asset replies pass through
 * checkResult, which turns a ModelBean into a map that holds either a body key or an error key.
 */
package com.quanonor.safebox

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.quanonor.safebox.app.SafeBoxSDK
import com.quanonor.safebox.app.core.ModelBean
import com.quanonor.safebox.app.core.NetManage
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class MijuFlutterSafeboxPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * The channel name, which the Dart side must use exactly.
     */
    val _mijuFlutterSafebox = "mijuFlutterSafebox"
    /**
     * Plain names are method names matched in onMethodCall, and names that extend a method name
     * with a suffix are that method's argument keys.
     */
    val _getPlatformVersion = "getPlatformVersion"
    val _initSafeBox = "initSafeBox"
    val _initSafeBox_Uid = "initSafeBox_Uid"
    val _setupBaseConfig = "setupBaseConfig"
    val _securityGetCipher = "securityGetCipher"
    val _securitySave = "securitySave"
    val _securitySave_Value = "securitySave_Value"
    val _securitySave_AssetKey = "securitySave_AssetKey"
    val _securitySave_NeedEncrypt = "securitySave_NeedEncrypt"
    val _securitySavePhone_CipherText = "securitySavePhone_CipherText"
    val _securityGetPrivacySingle = "securityGetPrivacySingle"
    val _securityGetPrivacySingle_AssetId = "securityGetPrivacySingle_AssetId"
    val _securityGetPrivacyDouble = "securityGetPrivacyDouble"
    val _securityGetPrivacyDouble_AssetId = "securityGetPrivacyDouble_AssetId"
    val _securityGetPrivacyDouble_TargetAssetId = "securityGetPrivacyDouble_TargetAssetId"
    val _securityFindId = "securityFindId"
    val _securityFindId_AssetId = "securityFindId_AssetId"
    val _encrypt = "encrypt"
    val _decrypt = "decrypt"
    /**
     * These are the keys of the map checkResult returns: _body on success and _error otherwise.
     */
    val _error = "error"
    val _body = "body"

    /**
     * This handler is bound to the main looper so that coroutine results are delivered on the
     * platform thread, where Flutter expects Result methods to be called.
     */
    private val uiThreadHandler: Handler = Handler(Looper.getMainLooper())
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, _mijuFlutterSafebox)
        channel.setMethodCallHandler(this)
        SafeBoxSDK.uidInit(flutterPluginBinding.applicationContext)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            _getPlatformVersion -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }

            _setupBaseConfig -> {
                // Missing arguments fall back to empty strings and false instead of failing the
                // call.
                val uid = call.argument<String>("uid") ?: ""
                val domain = call.argument<String>("domain") ?: ""
                val application = call.argument<String>("application") ?: ""
                val isDebug = call.argument<Boolean>("isDebug") ?: false
                val url = call.argument<String>("url") ?: ""
                GlobalScope.launch {
                    SafeBoxSDK.safeBoxInit(uid, domain, application, isDebug, url)
                }
                // The reply is sent at once, before safeBoxInit has run, so a completed call on
                // the Dart side does not mean the SDK is configured yet.
                result.success(null);
            }
            _securityGetCipher -> {
                GlobalScope.launch {
                    val secretKey = SafeBoxSDK.getSecretKey()
                    // The key is sent as it is, without the body/error map that checkResult
                    // builds.
                    uiThreadHandler.post { result.success(secretKey) }
                }
            }
            _securitySave -> {
                val value: String? = call.argument(_securitySave_Value);
                val key: String? = call.argument(_securitySave_AssetKey);
                value ?: return;
                key ?: return;
                GlobalScope.launch {
                    // The SDK result goes through checkResult, the same path as the network calls.
                    val bean = SafeBoxSDK.getAssetId(value, key)
                    checkResult(result, bean);
                }
            }
            _securityGetPrivacySingle -> {
                val assetId: String? = call.argument(_securityGetPrivacySingle_AssetId);
                assetId ?: return;
                // 构建请求参数
                val json = JSONObject()
                // A single lookup sends the Dart asset id as targetAssetId only, while the double
                // form below also sets assetId.
                json.put("targetAssetId", assetId)
                json.put("privacyEnum", "SINGLE")
                getPrivacy(result, json)
            }
            _securityGetPrivacyDouble -> {
                val assetId: String? = call.argument(_securityGetPrivacyDouble_AssetId);
                val targetAssetId: String? = call.argument(_securityGetPrivacyDouble_TargetAssetId);
                assetId ?: return;
                targetAssetId ?: return;
                val json = JSONObject()
                json.put("assetId", assetId)
                json.put("targetAssetId", targetAssetId)
                json.put("privacyEnum", "DOUBLE")
                getPrivacy(result, json)
            }
            _securityFindId -> {
                val assetId: String? = call.argument(_securityFindId_AssetId);
                assetId ?: return;
                GlobalScope.launch {
                    val json = JSONObject()
                    json.put("assetId", assetId)
                    // This posts {"assetId": id} to security/find/id and passes the reply to
                    // checkResult.
                    checkResult(result, NetManage.doPost("security/find/id", json));
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Asks for a privacy number bound to the assets in json until now plus 30 minutes.
     */
    private fun getPrivacy(result: Result, json: JSONObject) {
        GlobalScope.launch {
            // The time is formatted in the device's default time zone. For example, a call at
            // 10:15:00 gives an expiry of 10:45:00 on the same day.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes after now.
            val expireTime = formatter.format(Date(System.currentTimeMillis() + 30 * 60 * 1000)) //格式化结果

            println("格式化结果：${expireTime}")
            // This adds the key to the caller's JSONObject in place, before it is posted.
            json.put("expireTime", expireTime)
            // 执行网络请求
            // 数据回调
            checkResult(result, NetManage.doPost("security/get/privacy", json));
        }
    }

    private fun checkResult(result: Result, data: ModelBean) {
        uiThreadHandler.post {
            // A true success field yields {"body": data}. Any other value yields {"error": retry
            // text plus code}. Either way Dart gets a successful reply and must check which key is
            // present.
            if (data.getBoolean("success")) {
                result.success(mapOf(
                    _body to data.getString("data")
                ));
            } else {
                result.success(mapOf(
                    _error to "请稍后再试:${data.getString("code")}"
                ));
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared, and nothing here reverses the uidInit call made on attach.
        channel.setMethodCallHandler(null)
    }
}
