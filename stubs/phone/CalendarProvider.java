package phone;

/**
 * Stand-in for the phone's calendar provider (authority com.android.calendar): the events table
 * in SQLite, each event carrying its calendar's display name.
 */
public class CalendarProvider extends StandInProvider {
    @Override
    String[] schema() {
        return new String[] {
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, calendar_displayName TEXT, title TEXT,"
                    + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
                    + " eventTimezone TEXT, rrule TEXT, duration TEXT, deleted INTEGER DEFAULT 0)",
        };
    }
}
