/*
 * Robolectric tests that drive HelperService through a Session, which starts the service with a
 * socket name and token and then exchanges newline-ended JSON over that socket file. Most tests
 * send requests and check the replies. Some also check that the service stopped itself and that
 * its socket file was removed. That covers a stop command, a stop intent, a bad start intent, and
 * a request with the wrong token.
 */
package com.zalberio.reclaimhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class HelperServiceTest {
    /**
     * Booted afresh before each test so broadcasts and permission changes start from a known
     * state.
     */
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Phone.boot();
    }

    @Test
    public void validStartServesUntilStopCommand() throws Exception {
        try (Session session = new Session()) {
            // Checks that the service is running in the foreground with a notification as soon as
            // the session is open.
            assertTrue(shadowOf(session.service.get()).isLastForegroundNotificationAttached());
            assertTrue(session.call("hello").getBoolean("ok"));
            assertTrue(session.call("stop").getBoolean("ok"));
            // readLine returns null only when the stream ends with nothing read, so this proves
            // the service closed the connection after acknowledging stop.
            assertNull(session.readLine());
            assertTrue(shadowOf(session.service.get()).isStoppedBySelf());
            assertFalse(Files.exists(Session.path(session.socket)));
        }
    }

    @Test
    public void stopActionClosesTheSocket() throws Exception {
        try (Session session = new Session()) {
            // A second start (start id 2, after Session's start id 1) carrying only the stop
            // action must end the service and remove its socket file.
            session.service.withIntent(new Intent(HelperService.ACTION_STOP)).startCommand(0, 2);
            assertTrue(shadowOf(session.service.get()).isStoppedBySelf());
            assertFalse(Files.exists(Session.path(session.socket)));
        }
    }

    @Test
    public void badSocketNameOrShortTokenStops() {
        // The first pair gives an unacceptable socket name with the valid token, and the second a
        // plausible name with a too-short token. Each must stop the service without leaving a
        // socket file.
        for (String[] start : new String[][] {{"reclaim-XYZ0123456789abcdef", Session.TOKEN}, {"reclaim-0123456789abcdef", "short"}}) {
            ServiceController<HelperService> service = Session.start(start[0], start[1]);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertFalse(Files.exists(Session.path(start[0])));
        }
    }

    @Test
    public void helloTellsVersionPackageAndPermissions() throws Exception {
        try (Session session = new Session()) {
            JSONObject hello = session.call("hello");
            assertEquals(2, hello.getInt("version"));
            assertEquals("com.zalberio.reclaimhelper", hello.getString("package"));
            // The hello reply reports the SDK level the service sees, expected here to be 35.
            assertEquals(35, hello.getInt("sdk"));
            assertFalse(hello.getBoolean("isDefaultSms"));
            // Each permission flag is named in its assertion message, so a failure shows which one
            // was false.
            for (String flag : new String[] {"canReadSms", "canReadContacts", "canReadCallLog", "canReadCalendar", "canWriteContacts", "canReadPhotos"}) {
                assertTrue(flag, hello.getBoolean(flag));
            }
        }
    }

    @Test
    public void resetEventsSetsCountsBackToZero() throws Exception {
        // The broadcast only queues on the main looper, and idling runs the receiver so the missed
        // count is 1 before the session starts.
        app.sendBroadcast(new Intent("android.provider.Telephony.WAP_PUSH_DELIVER"));
        shadowOf(Looper.getMainLooper()).idle();
        try (Session session = new Session()) {
            assertEquals(1, session.call("hello").getInt("missedPictureMessages"));
            assertTrue(session.call("resetEvents").getBoolean("ok"));
            assertEquals(0, session.call("hello").getInt("missedPictureMessages"));
        }
    }

    @Test
    public void protocolErrors() throws Exception {
        // With READ_SMS denied, the threads command below must fail with a permission error
        // instead of returning data.
        shadowOf(app).denyPermissions("android.permission.READ_SMS");
        try (Session session = new Session()) {
            // A line that is not JSON gets an error reply, and the connection stays open for the
            // next request.
            assertEquals("Malformed request", session.send("{not json").getString("error"));
            assertEquals("Unknown command", session.call("dance").getString("error"));
            assertEquals("permission: Reading texts is not allowed yet", session.call("threads").getString("error"));
            assertEquals("Wrong session token", session.send("{\"token\":\"guess\",\"cmd\":\"hello\"}").getString("error"));
            // After the wrong-token error the service ends the connection, so nothing more can be
            // read.
            assertNull(session.readLine());
        }
    }
}
