// Stand-in for the MobSDK core (push SDK, a device service not rebuilt here): the application's context.
package com.mob;

import android.app.ActivityThread;
import android.content.Context;

public class MobSDK {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
