/*
 * Carries strings from native code to Dart over an EventChannel and lets Dart start or stop a
 * once-per-second clock over a MethodChannel, with this object handling both. sendEventToStream
 * hops to the main thread and emits at once while Dart listens. Otherwise it keeps the latest
 * payload and retries each second until onListen supplies a sink.
 */
package com.mibetra.nxj.flutter

import android.app.Activity
import android.os.Handler
import android.os.Looper

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.Timer
import java.util.TimerTask

class PushDataToFlutter(messenger: BinaryMessenger, context: Activity) : MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {

    companion object {
        const val METHOD_CHANNEL_PATH = "com.mibetra.nxj.flutter.PushDataToFlutter_methodChannel"
        const val EVENT_CHANNEL_PATH = "com.mibetra.nxj.flutter.PushDataToFlutter_eventChannel"
    }

    private var eventChannel: EventChannel? = null
    private var eventSink: EventChannel.EventSink? = null
    var myContext: Activity? = null
    /**
     * Initialisers run in source order, so this block runs before timeWorker, pushDelayStr and
     * timer are set and must not touch them.
     */
    init {
        eventChannel = EventChannel(messenger, EVENT_CHANNEL_PATH)
        this.myContext = context
        eventChannel?.setStreamHandler(this)
        MethodChannel(messenger, METHOD_CHANNEL_PATH).setMethodCallHandler(this)
    }

    /**
     * Ticks arrive on TimeWorker's timer thread and are reposted to the main thread by
     * sendEventToStream.
     */
    private val timeWorker = TimeWorker(object : TimerWorkCallback {
        override fun onResult(data: String) {
            sendEventToStream(data)
        }
    })

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startTimer" -> {
                timeWorker.startTimer()
            }
            "stopTimer" -> {
                timeWorker.stopTimer()
            }
            else -> {
                result.notImplemented()
            }
        }
    }


    var pushDelayStr: String = ""

    /**
     * Non-null while a retry is scheduled; stopTimer clears it so a later unsubscribed send can
     * schedule again.
     */
    var timer: Timer? = null

    var num: Int = 0


    fun sendEventToStream(data: String) {

        num = 0

        // EventSink must be called on the main thread, and callers may be on timer threads, so the
        // work is posted; eventSink is read when the runnable runs, not at call time.
        val handler: Handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {

                // 尚未监听时先缓存数据，每秒重发一次
                if (eventSink == null) {
                    pushDelayStr = data
                    if (timer == null) {
                        timer = Timer()

                        // First run is after 1000 ms, then every 1000 ms. Only the first call made
                        // without a listener schedules the task; later ones just replace the payload.
                        timer?.schedule(object : TimerTask() {
                            override fun run() {
                                num++

                                val activity: Activity? = myContext
                                if (activity == null) {
                                    return
                                }

                                // The task runs on the Timer's own thread; a tick that finds no
                                // listener leaves the timer running for the next second.
                                activity.runOnUiThread(Runnable {
                                    if (eventSink != null) {
                                        eventSink?.success(pushDelayStr)
                                        // The timer is cancelled once the payload reached a listener,
                                        // so Dart receives it once.
                                        stopTimer()
                                    }
                                })
                            }
                        }, 1000, 1000)
                    }

                }


                // After caching, eventSink is still null, so nothing goes out now. Example: Dart
                // subscribes 2.3 s after a cached send; the tick at 3 s delivers it and cancels
                // the timer.
                if (eventSink != null) {
                    eventSink?.success(data)
                }

            }

        })


    }

    internal fun stopTimer() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }


    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

}
