// Stand-in for the MobPush SDK's notification message (a push service, not rebuilt here): shows its content.
package com.mob.pushsdk;

public class MobPushNotifyMessage {
    private final String content;

    public MobPushNotifyMessage(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
