package com.zalberio.reclaimhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/** Tests that boot the phone and talk to HelperService over one session. */
@RunWith(RobolectricTestRunner.class)
public abstract class SessionTest {
    Application app;
    Session session;

    @Before
    public void boot() throws Exception {
        app = Phone.boot();
        session = new Session();
    }

    /** Takes the SMS role through RoleActivity, as a user who accepts its dialog. */
    void takeSmsRole() {
        RoleActivity activity = Robolectric.buildActivity(RoleActivity.class).setup().get();
        assertEquals("android.app.role.SMS", Phone.acceptRoleRequest(activity));
        assertTrue(activity.isFinishing());
    }

    @After
    public void close() throws Exception {
        session.close();
    }
}
