/*
 * Tests the parts a default messaging app must have. An incoming text is stored unread in the
 * inbox, counted and notified. A quick reply is sent to each recipient and stored as sent. A
 * compose intent opens a screen that explains itself and sends the user to the default-apps
 * settings.
 */
package com.zalberio.reclaimhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cleanup.EventCounter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import phone.Phone;
import phone.Radio;

@RunWith(RobolectricTestRunner.class)
public class PhoneSideTest {
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Phone.boot();
    }

    /**
     * box is the SMS type column as a string ("1" is inbox, "2" is sent in Telephony). Rows come
     * out in _id order as "address body read;".
     */
    private String texts(String box) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[] {"address", "body", "read"}, "type = ?", new String[] {box}, "_id")) {
            while (cursor.moveToNext()) rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ').append(cursor.getInt(2)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void incomingTextIsStoredInTheInboxCountedAndNotified() throws Exception {
        // The delivered broadcast is only handled once the main looper is idled.
        app.sendBroadcast(Radio.deliver("+15551230001", "Running late, start without me"));
        shadowOf(Looper.getMainLooper()).idle();
        // The trailing 0 is the read flag, so a received text is stored unread.
        assertEquals("+15551230001 Running late, start without me 0;", texts("1"));
        assertEquals(1, EventCounter.INSTANCE.getReceived(app));
        assertEquals("New text from +15551230001", shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void quickReplyGoesToEachRecipientAndIsStoredAsSent() {
        // The smsto URI lists two numbers separated by semicolons, with a trailing one.
        Intent reply = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:+15551230001;+15551230002;"))
                .putExtra(Intent.EXTRA_TEXT, "On my way");
        ServiceController<QuickReplyService> service = Robolectric.buildService(QuickReplyService.class, reply).create().startCommand(0, 1);
        // One send is recorded per recipient, as "number: text", in URI order.
        assertEquals(List.of("+15551230001: On my way", "+15551230002: On my way"), Radio.sent);
        // Replies are stored in the sent box already marked read.
        assertEquals("+15551230001 On my way 1;+15551230002 On my way 1;", texts("2"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A second start whose text is only a space sends nothing, so the count stays at 2.
        service.withIntent(reply.putExtra(Intent.EXTRA_TEXT, " ")).startCommand(0, 2);
        assertEquals(2, Radio.sent.size());
    }

    @Test
    public void composeExplainsAndOpensTheDefaultAppsSettings() {
        Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:+15551230001"));
        // The sms: SENDTO intent must resolve to ComposeActivity.
        assertEquals(ComposeActivity.class.getName(), app.getPackageManager().resolveActivity(compose, 0).activityInfo.name);
        ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class, compose).setup().get();
        // The content view's first child is a vertical layout holding the explanation text and
        // then the button.
        LinearLayout screen = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) screen.getChildAt(0)).getText().toString().startsWith("Reclaim is cleaning up your texts."));
        Button button = (Button) screen.getChildAt(1);
        assertEquals("Choose messaging app", button.getText().toString());
        button.performClick();
        // Clicking the button opens the default-apps settings and finishes the activity.
        assertEquals("android.settings.MANAGE_DEFAULT_APPS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
