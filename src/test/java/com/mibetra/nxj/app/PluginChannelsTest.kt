/*
 * Calls each plug-in's method channel as Dart would and checks the effect on Robolectric's shadows
 * or on the SDK test doubles. These cover the circles on the map, installed map apps, the torch,
 * the navigation privacy flags, the proxy answer, the hot-fix actions and Bugly's init values.
 */
package com.mibetra.nxj.app

import android.content.Context
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.hardware.camera2.CameraManager
import android.os.Process
import com.amap.api.maps.TextureMapView
import com.amap.api.navi.NaviSetting
import com.mj.flutter_hotfix.HotApp
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowProcess
import org.robolectric.util.ReflectionHelpers
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class PluginChannelsTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets a freshly launched
     * activity and messenger.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger

    @Test
    fun drawAreaOnFirstMapViewAndNothingWhenAValueIsMissing() {
        // Made the activity's content, so the draw call has a map view in the activity to draw on.
        val mapView = TextureMapView(activity)
        activity.setContentView(mapView)
        val area = mapOf("kSetAreaDraw_Latitude" to 30.5, "kSetAreaDraw_Longitude" to 114.3, "kSetAreaDraw_Radius" to 500.0)
        // Without a radius the call must still reply, yet no circle may be added.
        assertTrue(messenger.call("kMapNativeSupportChannel", "kSetAreaDarw", area - "kSetAreaDraw_Radius").replied)
        assertTrue(mapView.map.circles.isEmpty())
        // With all three values exactly one circle is drawn, carrying them unchanged: centre
        // (30.5, 114.3), radius 500.0.
        assertTrue(messenger.call("kMapNativeSupportChannel", "kSetAreaDarw", area).replied)
        val circle = mapView.map.circles.single()
        assertEquals(listOf(30.5, 114.3, 500.0), listOf(circle.center.latitude, circle.center.longitude, circle.radius))

        // The older version of the plug-in answers each call too.
        com.mibetra.nxj.flutterplugin.AMapNativeSupportPlugin(messenger, activity)
        assertTrue(messenger.call("kMapNativeSupportChannel", "kSetAreaDarw", area - "kSetAreaDraw_Radius").replied)
        assertTrue(messenger.call("kMapNativeSupportChannel", "kSetAreaDarw", area).replied)
        // The count goes from 1 to 2: of these two calls, again only the one with a radius draws a
        // circle.
        assertEquals(2, mapView.map.circles.size)
    }

    @Test
    fun mapAppInstalledOrNot() {
        // Only this package is installed, so hasGdMapApp answers true and hasBdMapApp false.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        val channel = "com.mibetra.nxj.flutter.fromflutter.CheckInstallThirdApp"
        assertEquals(true, messenger.call(channel, "hasGdMapApp").value)
        assertEquals(false, messenger.call(channel, "hasBdMapApp").value)
    }

    @Test
    fun flashlightAndNavigationConsent() {
        val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val channel = "com.mibetra.nxj.flutter.fromflutter.MethodChannelUtils"
        // openFlashlight answers true and closeFlashlight false, each matching the torch state the
        // shadow reports next.
        assertEquals(true, messenger.call(channel, "openFlashlight").value)
        assertTrue(shadowOf(cameraManager).getTorchMode("0"))
        assertEquals(false, messenger.call(channel, "closeFlashlight").value)
        assertEquals(false, shadowOf(cameraManager).getTorchMode("0"))

        // Below Android M, on a device with a flash, the torch comes from the old camera API.
        shadowOf(activity.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_CAMERA_FLASH })
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static and final; ReflectionHelpers overwrites it to 22 so the pre-M branch
        // runs, and the finally block restores the real level for the rest of the test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        try {
            // Only the replies are checked on this branch; the camera manager's torch state is not
            // asserted.
            assertEquals(true, messenger.call(channel, "openFlashlight").value)
            assertEquals(false, messenger.call(channel, "closeFlashlight").value)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }

        // The navigation privacy double keeps the context and flags it is given, so they can be
        // read back below.
        assertEquals(true, messenger.call(channel, "androidGdInit").value)
        assertEquals(activity.applicationContext, NaviSetting.context)
        assertTrue(NaviSetting.privacyShow && NaviSetting.privacyAgree)
    }

    @Test
    fun proxyFromJvmProperties() {
        // The answer is built from the standard http.proxyHost and http.proxyPort properties; both
        // are cleared afterwards because system properties outlive the test.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "8888")
        try {
            val reply = messenger.call("kProxyManagerChannel", "kChannelActionTakeUpdate").value
            // The port comes back as the string "8888", not as a number.
            assertEquals(mapOf("kProxyHostName" to "127.0.0.1", "kProxyPort" to "8888"), reply)
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun hotfixInitFromDartMap() {
        // The keys are BuglyInitParam's field names, which Gson matches by name when it fills that
        // class.
        val arguments = mapOf("appId" to "abc123", "isDebug" to true, "canNotifyUserRestart" to true, "canAutoDownloadPatch" to false)
        assertTrue(messenger.call("flutter_hotfix", "init", arguments).replied)
        // The two flags end up in Beta's static fields, and appId and isDebug reach Bugly.init.
        assertEquals(listOf(true, false), listOf(Beta.canNotifyUserRestart, Beta.canAutoDownloadPatch))
        assertNotNull(Beta.betaPatchListener)
        assertEquals("abc123" to true, Bugly.appId to Bugly.debug)
    }

    @Test
    fun hotfixActions() {
        // Beta.calls is static and already holds the launch calls, so it is cleared to compare the
        // list exactly.
        Beta.calls.clear()
        for (method in listOf("cleanPatch", "checkUpgrade", "download")) assertTrue(messenger.call("flutter_hotfix", method).replied)
        // The list follows the order of the calls; cleanPatch passes true to cleanTinkerPatch.
        assertEquals(listOf("cleanTinkerPatch true", "checkUpgrade", "downloadPatch"), Beta.calls)

        // millis = 0 because restart ends the process and may never reply; Robolectric only
        // records the kill, so the test keeps running.
        messenger.call("flutter_hotfix", "restart", millis = 0)
        assertEquals(MainActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        // killApp calls System.exit; this manager turns the exit into an exception, which comes
        // back as code "error" and message "exit 0". checkPermission is overridden so that nothing
        // else is refused.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: Permission) {}
        })
        try {
            assertEquals("error error exit 0", messenger.call("flutter_hotfix", "killApp").value)
        } finally {
            // Removed even when the assertion fails, so later code can exit normally.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun buglyFromTheApplication() {
        (activity.application as HotApp).initBugly("app-id-1")
        // Called on the application directly, Bugly gets the given app id and debug false.
        assertEquals("app-id-1" to false, Bugly.appId to Bugly.debug)
    }
}
