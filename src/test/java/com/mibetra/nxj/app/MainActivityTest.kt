/*
 * Launches MainActivity under Robolectric and checks what start-up leaves behind. The first test
 * checks the application class, the SDK set-up recorded by the test doubles and notification
 * channel 1's settings. It also checks that each plug-in channel answers a call. The second test
 * marks the app debuggable before launch and expects the debug key and the test channel.
 */
package com.mibetra.nxj.app

import android.app.NotificationManager
import android.content.pm.ApplicationInfo
import android.net.Uri
import com.mj.flutter_hotfix.HotApp
import com.tencent.bugly.beta.Beta
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchRegistersEveryChannel() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.application is HotApp)
        // Beta.calls records the Beta methods the app called; installTinker must already be there
        // after launch.
        assertTrue(Beta.calls.contains("installTinker"))
        assertEquals("YOUR_UMENG_APPKEY" to "Nxj", UMConfigure.appKey to UMConfigure.channel)

        val channel = activity.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("1")
        assertEquals("牛小匠新订单", channel.name)
        // The sound is the raw resource msg_sound, addressed by the android.resource scheme under
        // the package com.mibetra.nxj.app.
        assertEquals(Uri.parse("android.resource://com.mibetra.nxj.app/" + R.raw.msg_sound), channel.sound)
        assertTrue(channel.shouldShowLights() && channel.shouldVibrate())
        assertFalse(channel.canShowBadge())

        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        // A method that the handler does not know answers notImplemented; the known methods below
        // answer with real values.
        assertEquals("notImplemented", messenger.call("kProxyManagerChannel", "other").value)
        assertEquals("notImplemented", messenger.call("flutter_hotfix", "other").value)
        assertEquals("Android 15", messenger.call("mijuFlutterSafebox", "getPlatformVersion").value)
        assertEquals(false, messenger.call("com.mibetra.nxj.flutter.fromflutter.CheckInstallThirdApp", "hasBdMapApp").value)
        // androidGdInit answers true; PluginChannelsTest checks the privacy settings it makes.
        assertEquals(true, messenger.call("com.mibetra.nxj.flutter.fromflutter.MethodChannelUtils", "androidGdInit").value)
        // With no map view the draw call still replies; a channel with no handler would answer notImplemented.
        assertEquals(null, messenger.call("kMapNativeSupportChannel", "kSetAreaDarw").value)
        assertTrue(messenger.listen("com.mibetra.nxj.flutter.PushDataToFlutter_eventChannel") {})
    }

    @Test
    fun debuggableBuildReportsUnderTheTestChannel() {
        // The flag is set on the shared application before the activity is built, because the
        // launch decides the key and channel.
        RuntimeEnvironment.getApplication().applicationInfo.flags += ApplicationInfo.FLAG_DEBUGGABLE
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("YOUR_UMENG_DEBUG_APPKEY" to "NxjTest", UMConfigure.appKey to UMConfigure.channel)
    }
}
