package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts): raw contacts and
 * their data rows in SQLite. A raw contact starts as a contact of its own; keeping two together
 * (aggregation exceptions of type 1) makes them one contact, named by its first name row.
 */
public class ContactsProvider extends StandInProvider {
    @Override
    String[] schema() {
        return new String[] {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
                    + " data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)",
            // Each contact's name: the data1 of its first name row.
            "CREATE VIEW names AS SELECT r.contact_id AS contact_id, MIN(d._id), d.data1 AS display_name"
                    + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + " WHERE d.mimetype = 'vnd.android.cursor.item/name' GROUP BY r.contact_id",
            "CREATE VIEW contacts AS SELECT DISTINCT r.contact_id AS _id, n.display_name FROM raw_contacts r"
                    + " LEFT JOIN names n ON n.contact_id = r.contact_id",
            "CREATE VIEW data_view AS SELECT d.*, r.contact_id, n.display_name FROM data d"
                    + " JOIN raw_contacts r ON d.raw_contact_id = r._id LEFT JOIN names n ON n.contact_id = r.contact_id",
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uri.getPathSegments().get(0)) {
            case "data":
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case "phone_lookup":
                // The contacts with a phone number that matches the one looked up.
                MatrixCursor found = new MatrixCursor(projection);
                try (Cursor phones = db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number FROM data_view"
                        + " WHERE mimetype = ?", new String[] {"vnd.android.cursor.item/phone_v2"})) {
                    while (phones.moveToNext()) {
                        if (!PhoneNumberUtils.compare(phones.getString(2), uri.getLastPathSegment())) continue;
                        MatrixCursor.RowBuilder row = found.newRow();
                        for (String column : projection) row.add(phones.getString(phones.getColumnIndexOrThrow(column)));
                    }
                }
                return found;
            default:
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted = super.insert(uri, values);
        if (uri.getPathSegments().get(0).equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {inserted.getLastPathSegment()});
        }
        return inserted;
    }

    /** aggregation_exceptions of type 1: the second raw contact's contact joins the first's. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!uri.getPathSegments().get(0).equals("aggregation_exceptions") || values.getAsInteger("type") != 1) {
            return super.update(uri, values, selection, selectionArgs);
        }
        db.execSQL("UPDATE raw_contacts SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)"
                + " WHERE contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                new Object[] {values.getAsLong("raw_contact_id1"), values.getAsLong("raw_contact_id2")});
        return 1;
    }
}
