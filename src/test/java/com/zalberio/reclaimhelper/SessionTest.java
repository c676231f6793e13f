package com.zalberio.reclaimhelper;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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

    @After
    public void close() throws Exception {
        session.close();
    }
}
