/*
 * Handles incoming MMS deliveries by counting each one as missed and posting a notification that
 * asks the user to have it resent. The message content is never read or stored.
 */
package com.zalberio.reclaimhelper;

import app.cleanup.EventCounter;
import app.cleanup.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class MmsDeliverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Broadcasts with any other action are ignored.
        if (!Intrinsics.areEqual(intent.getAction(), "android.provider.Telephony.WAP_PUSH_DELIVER")) {
            return;
        }
        EventCounter.INSTANCE.recordMissedMms(context);
        NotificationHelper.INSTANCE.showNotification(context, "A picture message arrived during cleanup", "It may not appear in your messages. If you were expecting one, ask the sender to send it again.");
    }
}
