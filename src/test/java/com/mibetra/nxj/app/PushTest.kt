/*
 * Checks how push data reaches Dart through the event channel. It covers payloads from launch and
 * new intents, taps on notifications, a timer that ticks until stopped, and the toast for a push.
 * The listener adds to the synchronized events list.
 */
package com.mibetra.nxj.app

import android.content.Intent
import com.mibetra.nxj.flutter.PushDataToFlutter
import com.mibetra.nxj.thirdsdk.mobpush.MobPushManager
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val events: MutableList<Any?> = Collections.synchronizedList(mutableListOf())

    /**
     * Carries the JSON as an offline push does, under the extra that the MobPush parser reads.
     */
    private fun push(json: String) = Intent().putExtra(MobPushUtils.PUSH_DATA, json)

    private fun listen(activity: MainActivity) =
        activity.flutterEngine.dartExecutor.binaryMessenger.listen(PushDataToFlutter.EVENT_CHANNEL_PATH) { events.add(it) }

    @Test
    fun pushIntentIsSentOnceAndIntentWithoutPushSendsNothing() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        listen(controller.get())
        // Arrives as array text because the parser wraps a lone JSON value in an array.
        controller.newIntent(push("""{"orderId":"42"}"""))
        // An intent without push data must send nothing, so exactly one event is expected.
        controller.newIntent(Intent())
        // Waits the full 1.2 seconds instead of for the first event, so a late duplicate would
        // still be caught.
        runUntil(1200) { false }
        assertEquals(listOf("""[{"orderId":"42"}]"""), events)
    }

    @Test
    fun tappedNotificationReachesDart() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        listen(controller.get())
        MobPush.openNotification(controller.get(), MobPushNotifyMessage("新订单 42"))
        runUntil { events.isNotEmpty() }
        assertEquals(listOf("新订单 42"), events)

        // After a rotation only the new activity forwards a tap.
        controller.recreate()
        listen(controller.get())
        MobPush.openNotification(controller.get(), MobPushNotifyMessage("新订单 43"))
        runUntil(500) { false }
        assertEquals(listOf("新订单 42", "新订单 43"), events)
    }

    @Test
    fun payloadSentBeforeDartListensIsDeliveredOnce() {
        // Both payloads are sent before anyone listens: one with the launch intent and one through
        // newIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, push("""{"orderId":"1"}""")).setup()
        controller.newIntent(push("""{"orderId":"2"}"""))
        runUntil(1200) { false }
        assertTrue(events.isEmpty())
        listen(controller.get())
        runUntil(2300) { false }
        // Only the latest payload, orderId 2, reaches the late listener, and only once.
        assertEquals(listOf("""[{"orderId":"2"}]"""), events)
    }

    @Test
    fun timeTicksUntilStopped() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        listen(activity)
        // startTimer never replies; during the 1.1 s wait at least two values of the form
        // yyyy-MM-dd HH:mm:ss must arrive.
        assertEquals(false, messenger.call(PushDataToFlutter.METHOD_CHANNEL_PATH, "startTimer", millis = 1100).replied)
        assertTrue(events.size >= 2 && events.all { "$it".matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d""")) })
        messenger.call(PushDataToFlutter.METHOD_CHANNEL_PATH, "stopTimer", millis = 0)
        events.clear()
        // After stopTimer the list is cleared, and 1.2 seconds must pass with nothing sent.
        runUntil(1200) { false }
        assertTrue(events.isEmpty())
        assertEquals("notImplemented", messenger.call(PushDataToFlutter.METHOD_CHANNEL_PATH, "other").value)
    }

    @Test
    fun pushToastShowsOnlyForPushData() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        MobPushManager().dealPushResponse(null)
        MobPushManager().dealPushResponse(Intent())
        // Neither null nor an intent without push data shows a toast.
        assertEquals(0, ShadowToast.shownToastCount())
        MobPushManager().dealPushResponse(push("""{"orderId":"7"}"""))
        assertEquals("点击数据：\n[{\"orderId\":\"7\"}]", ShadowToast.getTextOfLatestToast())
    }
}
