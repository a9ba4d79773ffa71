/*
 * Reads a tapped push notification's intent into a JSON array with MobPushUtils and, if it has
 * entries, shows it in a long toast and prints it.
 */
package com.mibetra.nxj.thirdsdk.mobpush

import android.content.Intent
import android.widget.Toast
import com.mob.MobSDK
import com.mob.pushsdk.MobPushUtils
import org.json.JSONArray

class MobPushManager {
    fun dealPushResponse(intent: Intent?) {
        if (intent != null) {
            val result: JSONArray = MobPushUtils.parseMainPluginPushIntent(intent)
            // A null intent or an empty parsed array leaves the method silent: no toast and no log
            // line.
            if (result.length() > 0) {
                Toast.makeText(MobSDK.getContext(), "点击数据：\n$result", Toast.LENGTH_LONG).show()
                println("parseMainPluginPushIntent:$result")
            }
        }
    }
}
