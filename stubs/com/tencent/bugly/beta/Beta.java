// Stand-in for Bugly's Beta and Tinker (a hot-fix and upgrade service, not rebuilt here): keeps its settings and
// the calls made to it.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean canNotifyUserRestart;
    public static boolean canAutoDownloadPatch;
    public static BetaPatchListener betaPatchListener;
    public static String strNotificationDownloading = "正在下载";
    public static final List<String> calls = new ArrayList<>();

    private static void called(String call) {
        calls.add(call);
        System.out.println("Beta." + call);
    }

    public static void installTinker() {
        called("installTinker");
    }

    public static void cleanTinkerPatch(boolean patchReset) {
        called("cleanTinkerPatch " + patchReset);
    }

    public static void checkUpgrade() {
        called("checkUpgrade");
    }

    public static void downloadPatch() {
        called("downloadPatch");
    }
}
