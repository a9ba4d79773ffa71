// Stand-in for the MobPush SDK (a push service, not rebuilt here): keeps the receivers, so that a push can be
// delivered to them.
package com.mob.pushsdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new ArrayList<>();

    public static void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    /** A notification with this message was tapped. */
    public static void openNotification(Context context, MobPushNotifyMessage message) {
        for (MobPushReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onNotifyMessageOpenedReceive(context, message);
        }
    }
}
