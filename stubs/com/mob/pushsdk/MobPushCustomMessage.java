// Stand-in for the MobPush SDK's custom message (a push service, not rebuilt here).
package com.mob.pushsdk;

public class MobPushCustomMessage {
}
