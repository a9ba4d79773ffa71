/*
 * Drives the app from a script. It launches MainActivity, gives the camera manager a camera 0 with
 * its torch off, and prints notification channel 1. It then reads the script line by line, and the
 * first word of each line picks a channel call, a push, a package install, a map view or a wait.
 * After each call it prints only what changed. It compares the torch with the last state reported,
 * and it also prints any newly started activity, a process kill and the map's circles. Two values
 * carry over from one line to the next: the torch flag and the map view, which only a "map" line
 * creates.
 */
package com.mibetra.nxj.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.hardware.camera2.CameraManager
import android.os.Process
import com.amap.api.maps.TextureMapView
import com.mibetra.nxj.flutter.PushDataToFlutter
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushUtils
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowProcess
import java.io.File

/**
 * The start: launches MainActivity under Robolectric, the Android host here, and plays the Dart side and the
 * device around it, one line at a time of the file named by -Dstart.file (the format is in the README).
 * It passes input in and prints what the app gave back. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Turns parsed JSON into the plain Map, List and null values a method channel carries,
     * recursively; e.g. {"a":[1,null]} becomes mapOf("a" to listOf(1, null)), and strings, numbers
     * and booleans pass unchanged.
     */
    private fun toDart(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toDart(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toDart(value.get(it)) }
        // JSONObject.NULL is org.json's marker for a JSON null; Dart must receive a real null
        // instead.
        JSONObject.NULL -> null
        else -> value
    }

    @Test
    fun start() {
        // setup() takes the activity through create, start and resume, so the engine and its
        // channels exist before any script line runs.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Robolectric's camera manager has no cameras until one is added, so the torch calls would
        // have no camera 0 to act on.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        // Starts with the torch off to match torch = false below, so the first change printed is a
        // real one.
        cameraManager.setTorchMode("0", false)
        val channel = activity.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("1")
        println("launched ${activity.javaClass.name} in ${activity.application.javaClass.name}; " +
            "notification channel 1 '${channel.name}' sound ${channel.sound}")
        var torch = false
        var mapView: TextureMapView? = null
        // Without the start.file property, File receives null and throws before any line runs.
        for (line in File(System.getProperty("start.file")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // rest is everything after the first space, or empty for a one-word line such as
            // "map".
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            try {
                when (word) {
                    "call" -> {
                        // A call line is channel, method, then optional JSON; limit 3 keeps spaces
                        // inside the JSON, e.g. 'call ch m {"a": 1}' gives ch, m and {"a": 1}.
                        val parts = rest.split(' ', limit = 3)
                        val arguments = parts.getOrNull(2)?.let { toDart(JSONTokener(it).nextValue()) }
                        // Waits at most two seconds, so a method that never replies prints "no
                        // reply" and the run goes on.
                        val reply = messenger.call(parts[0], parts[1], arguments, millis = 2000)
                        println("${parts[0]} ${parts[1]} -> ${if (reply.replied) reply.value else "no reply"}")
                        if (shadowOf(cameraManager).getTorchMode("0") != torch) {
                            torch = !torch
                            println("torch ${if (torch) "on" else "off"}")
                        }
                        // nextStartedActivity removes the intent it returns, so each started
                        // activity is printed once.
                        shadowOf(activity.application).nextStartedActivity?.let { println("started $it") }
                        if (ShadowProcess.wasKilled(Process.myPid())) println("process killed")
                        // Prints only after a "map" line has set mapView, and lists every circle
                        // each time, not just new ones.
                        mapView?.let { map -> println("circles: " + map.map.circles.joinToString { c ->
                            "(${c.center.latitude}, ${c.center.longitude}) radius ${c.radius}" }) }
                    }
                    "listen" -> messenger.listen(PushDataToFlutter.EVENT_CHANNEL_PATH) { println("event $it") }
                    "push-intent" -> controller.newIntent(Intent().putExtra(MobPushUtils.PUSH_DATA, rest))
                    "push-opened" -> MobPush.openNotification(activity, MobPushNotifyMessage(rest))
                    "install" -> shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = rest })
                    "map" -> mapView = TextureMapView(activity).also { activity.setContentView(it) }
                    "wait" -> runUntil(rest.toLong()) { false }
                    else -> throw IllegalArgumentException("unknown command '$word'")
                }
            } catch (e: Exception) {
                // Bad JSON, a call line without a method or an unknown command ends only this
                // line; the run goes on with the next one.
                println("error: cannot read '$line': $e")
            }
        }
        // Idles the main looper at least once more, so work posted by the last line runs before
        // the test ends.
        runUntil(0) { false }
    }
}
