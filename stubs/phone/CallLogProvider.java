package phone;

/** Stand-in for the phone's call log provider (authority call_log): the calls table in SQLite. */
public class CallLogProvider extends StandInProvider {
    @Override
    String[] schema() {
        return new String[] {
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, duration INTEGER,"
                    + " type INTEGER, new INTEGER, is_read INTEGER)",
        };
    }
}
