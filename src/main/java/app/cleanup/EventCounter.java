/*
 * Keeps two counters in a private preferences file so they survive restarts. Each record method
 * reads the current value, adds one and writes it back, the getters read it, and clear empties the
 * file.
 */
package app.cleanup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persistent tally of missed MMS and received items, kept in the
 * "events" SharedPreferences.
 */
public final class EventCounter {

    public static final EventCounter INSTANCE = new EventCounter();

    private static final String PREFS = "events";
    private static final String KEY_MISSED_MMS = "missedMms";
    private static final String KEY_RECEIVED = "received";

    private EventCounter() {}

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Increments the missed-MMS counter. */
    public void recordMissedMms(Context c) {
        int n = prefs(c).getInt(KEY_MISSED_MMS, 0);
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate get already sees n + 1.
        prefs(c).edit().putInt(KEY_MISSED_MMS, n + 1).apply();
    }

    public void recordReceived(Context c) {
        int n = prefs(c).getInt(KEY_RECEIVED, 0);
        prefs(c).edit().putInt(KEY_RECEIVED, n + 1).apply();
    }

    /**
     * A key that was never written, or was removed by clear, reads as 0.
     */
    public int getMissedMms(Context c) { return prefs(c).getInt(KEY_MISSED_MMS, 0); }
    public int getReceived(Context c) { return prefs(c).getInt(KEY_RECEIVED, 0); }

    /** Resets all counters. */
    public void clear(Context c) { prefs(c).edit().clear().apply(); }
}
