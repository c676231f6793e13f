/*
 * Checks the receiver for picture-message deliveries. A WAP_PUSH_DELIVER broadcast must raise the
 * missed count and post one notification, while an SMS_RECEIVED broadcast counts nothing.
 */
package com.zalberio.reclaimhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.cleanup.EventCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsDeliverReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * sendBroadcast only queues the intent, and idling the main looper runs any matching receiver
     * before the assertions.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pictureMessageIsCountedAsMissedAndNotified() {
        broadcast("android.provider.Telephony.WAP_PUSH_DELIVER");
        // The count is read through EventCounter.INSTANCE, the same store the hello reply reports
        // as missedPictureMessages.
        assertEquals(1, EventCounter.INSTANCE.getMissedMms(app));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void anotherActionCountsNothing() {
        broadcast("android.provider.Telephony.SMS_RECEIVED");
        assertEquals(0, EventCounter.INSTANCE.getMissedMms(app));
    }
}
