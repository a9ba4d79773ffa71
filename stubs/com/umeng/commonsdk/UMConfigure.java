// Stand-in for Umeng analytics (an analytics service, not rebuilt here): keeps what pre-init is given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static String appKey;
    public static String channel;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        System.out.println("UMConfigure.preInit appKey=" + appKey + " channel=" + channel);
    }
}
