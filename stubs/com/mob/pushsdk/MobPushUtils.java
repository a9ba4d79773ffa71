// Stand-in for the MobPush SDK's intent parser (a push service, not rebuilt here): an offline push reaches the
// app as JSON text in the launch intent's extra PUSH_DATA.
package com.mob.pushsdk;

import android.content.Intent;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class MobPushUtils {
    public static final String PUSH_DATA = "msg";

    /** The push data that the intent carries, as an array; empty when it carries none. */
    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        String data = intent.getStringExtra(PUSH_DATA);
        JSONArray result = new JSONArray();
        if (data == null) {
            return result;
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            return value instanceof JSONArray ? (JSONArray) value : result.put(value);
        } catch (JSONException e) {
            return result;
        }
    }
}
