// Stand-in for Umeng's Flutter plug-in (an analytics service, not rebuilt here): keeps the context it is given.
package com.umeng.umeng_common_sdk;

import android.content.Context;

public class UmengCommonSdkPlugin {
    public static Context context;

    public static void setContext(Context context) {
        UmengCommonSdkPlugin.context = context;
        System.out.println("UmengCommonSdkPlugin.setContext " + context);
    }
}
