/*
 * Hosts the Flutter UI and feeds native push events into it. Engine configuration attaches channel
 * helpers to the engine's messenger and keeps a PushDataToFlutter for forwarding. onCreate
 * pre-initialises Umeng, registers a MobPush receiver and a notification channel, then forwards
 * any push payload in the launch intent, and onNewIntent does the same for later intents. Tapped
 * notifications reach Flutter through a Handler, and onDestroy unregisters the receiver.
 */
package com.mibetra.nxj.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PersistableBundle

import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import com.mob.pushsdk.MobPushUtils
import com.mibetra.nxj.flutter.PushDataToFlutter
import com.mibetra.nxj.flutter.fromflutter.AMapNativeSupportPlugin
import com.mibetra.nxj.flutter.fromflutter.CheckInstallThirdApp
import com.mibetra.nxj.flutter.fromflutter.MethodChannelUtils
import com.umeng.commonsdk.UMConfigure
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity() : FlutterActivity() {

    /**
     * Set in configureFlutterEngine and read by dealPushResponse and the Handler callback; reading
     * it before the engine is configured throws UninitializedPropertyAccessException.
     */
    lateinit var pushToFlutter: PushDataToFlutter
    /**
     * Built in initChannel on the thread running onCreate, so its callback runs on that thread's
     * looper.
     */
    private var handler: Handler? = null
    /**
     * Kept so onDestroy unregisters the same instance that initChannel registered.
     */
    private var pushReceiver: MobPushReceiver? = null

    /**
     * Each helper is built on this engine's binary messenger, so Dart channels with matching names
     * reach it; only pushToFlutter is stored.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        MethodChannelUtils(flutterEngine.dartExecutor.binaryMessenger, context = this)
        AMapNativeSupportPlugin(
            flutterEngine.dartExecutor.binaryMessenger,
            this
        )
        CheckInstallThirdApp(
            flutterEngine.dartExecutor.binaryMessenger,
            this
        )

        // Replaced on each engine configuration, so forwards target the current engine.
        pushToFlutter = PushDataToFlutter(flutterEngine.dartExecutor.binaryMessenger,this);

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first because the Flutter embedding attaches the engine here and calls
        // configureFlutterEngine, so pushToFlutter is set before dealPushResponse uses it.
        super.onCreate(savedInstanceState)

        // Debuggable builds and all other builds pre-initialise Umeng with different app keys and
        // channel labels.
        if (isApkInDebug(this)) {
            //内测包
             UMConfigure.preInit(
                this,
                "YOUR_UMENG_DEBUG_APPKEY",
                "NxjTest"
            ) //设置友盟appKey 渠道
        } else {//正式包
            UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "Nxj")
        }
        UmengCommonSdkPlugin.setContext(this)
        initChannel()

        // Covers the launch intent; intents delivered to the running activity go through
        // onNewIntent.
        dealPushResponse(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one that
        // launched the activity.
        setIntent(intent);
        dealPushResponse(getIntent());
    }

    override fun onDestroy() {
        super.onDestroy()
        // let skips removal if no receiver was assigned; this pairs with addPushReceiver in
        // initChannel.
        pushReceiver?.let { MobPush.removePushReceiver(it) }

    }

    /**
     * 处理推送消息
     */
    fun dealPushResponse(intent: Intent?) {
        if (intent == null) {
            return
        } else {
            //解析内部推送SDK的离线推送
            val data = MobPushUtils.parseMainPluginPushIntent(intent)
            // Only a non-empty parse result is forwarded, as its toString() text; if Dart is not
            // yet listening, PushDataToFlutter caches it and retries.
            if (data.length() > 0) {
                println("parseMainPluginPushIntent:" + data)
                pushToFlutter.sendEventToStream(data.toString())
            }

        }
    }


    private fun setNotificationStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val name: CharSequence = ""
            val description = ""
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("111111", name, importance)
            channel.description = description
            // 设置自定义声音、灯光、震动等
            channel.enableLights(true)
            channel.lightColor = Color.RED

            // 设置自定义声音
            channel.setSound(
                Uri.parse("android.resource://" + packageName + "/" + R.raw.msg_sound),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )

            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(
                100, 200, 300, 400, 500,
                400, 300, 200, 400
            )
            notificationManager.createNotificationChannel(channel)
        }
    }

    //初始化推送回调和通知渠道
    private fun initChannel() {
        //创建接收MobPush回调的对象handler
        handler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                // Only what == 1 is forwarded, as the toString() text of the MobPushNotifyMessage;
                // returning false also lets Handler.handleMessage run, which does nothing by
                // default.
                if (msg.what == 1) {
                    println("Callback Data:" + msg.obj)
                    pushToFlutter.sendEventToStream(msg.obj.toString())
                }

                return false
            }
        })

        // The custom message, tag and alias callbacks only log; the opened-notification callback
        // is the one that sends anything onward.
        pushReceiver = object : MobPushReceiver() {
            //自定义消息推送回调
            override fun onCustomMessageReceive(context: Context, message: MobPushCustomMessage) {
                println("onCustomMessageReceive:" + message)
            }

            override fun onNotifyMessageReceive(
                context: Context,
                message: MobPushNotifyMessage
            ) {
                //通知消息推送回调
                println("MobPush onNotifyMessageReceive:" + message)
                val msg = Message()
                msg.what = 1
                msg.obj = message
            }

            // 这个是用户点击推送通知后的回调函数
            override fun onNotifyMessageOpenedReceive(
                context: Context,
                message: MobPushNotifyMessage
            ) {
                //通知消息已被点击
                println("MobPush onNotifyMessageOpenedReceive:$message")
                // Code 1 is the one handleMessage forwards; sending through handler moves delivery
                // onto the handler's thread.
                val msg = Message()
                msg.what = 1
                msg.obj = message
                //发送通知栏点击相关的回调
                if (handler != null) {
                    handler?.sendMessage(msg)
                }

            }

            override fun onTagsCallback(
                context: Context,
                tags: Array<String>,
                operation: Int,
                errorCode: Int
            ) {

                println("onTagsCallback:$operation  $errorCode")
            }

            override fun onAliasCallback(
                context: Context,
                alias: String,
                operation: Int,
                errorCode: Int
            ) {

                println("onAliasCallback:$alias  $operation  $errorCode")
            }


        }
        MobPush.addPushReceiver(pushReceiver)

        // Notification channels exist from API 26 (O); earlier versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val name: CharSequence = "牛小匠新订单"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Once a channel id exists, Android keeps its sound, vibration and importance fixed,
            // so edits here reach only fresh installs or a new id; re-creating it changes little
            // beyond name and description.
            val channel = NotificationChannel("1", name, importance)

            //以下完成声音、灯光等自定义
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.setShowBadge(false)
            channel.setSound(
                Uri.parse("android.resource://" + packageName + "/" + R.raw.msg_sound),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )

            //最后在notificationmanager中创建该通知渠道
            notificationManager.createNotificationChannel(channel)
        }


    }

    /**
     * 是否为 Debug 模式下的 Apk
     *
     * @param context Context
     */
    fun isApkInDebug(context: Context): Boolean {
        return try {
            val info = context.applicationInfo
            // Infix and binds tighter than !=, so this tests (flags and FLAG_DEBUGGABLE) != 0: a
            // debuggable build's flags include that bit and give true. Any exception yields false,
            // the same result as a release build.
            info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }

}
