// Stand-in for Bugly (a crash and hot-fix service, not rebuilt here): keeps what init is given.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static Context context;
    public static String appId;
    public static boolean debug;

    public static void init(Context context, String appId, boolean debug) {
        Bugly.context = context;
        Bugly.appId = appId;
        Bugly.debug = debug;
        System.out.println("Bugly.init appId=" + appId + " debug=" + debug);
    }
}
