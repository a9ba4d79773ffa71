// Stand-in for the AMap navigation SDK's privacy settings (a map service, not rebuilt here): keeps what it is given.
package com.amap.api.navi;

import android.content.Context;

public class NaviSetting {
    public static Context context;
    public static boolean privacyContains;
    public static boolean privacyShow;
    public static boolean privacyAgree;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        NaviSetting.context = context;
        privacyContains = isContains;
        privacyShow = isShow;
        System.out.println("NaviSetting.updatePrivacyShow " + isContains + " " + isShow);
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        NaviSetting.context = context;
        privacyAgree = isAgree;
        System.out.println("NaviSetting.updatePrivacyAgree " + isAgree);
    }
}
