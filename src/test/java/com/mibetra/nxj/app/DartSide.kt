package com.mibetra.nxj.app

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Dart side in the tests: calls a channel by name and waits for its reply.
 */
class Reply : MethodChannel.Result {
    @Volatile var replied = false
    @Volatile var value: Any? = null

    override fun success(result: Any?) {
        value = result
        replied = true
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        value = "error $errorCode $errorMessage"
        replied = true
    }

    override fun notImplemented() {
        value = "notImplemented"
        replied = true
    }
}

/** Runs the main looper, and waits for background work, until the condition holds or the time is up. */
fun runUntil(millis: Long = 3000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition() || System.currentTimeMillis() > end) return condition()
        Thread.sleep(20)
    }
}

fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null, millis: Long = 3000): Reply {
    val reply = Reply()
    invokeMethod(channel, method, arguments, reply)
    runUntil(millis) { reply.replied }
    return reply
}
