/*
 * Answers sms, mms and mms-sms URIs from one SQLite database by routing each path pattern to a
 * table, and texts and thread lookups share threadId, which gives each distinct set of recipients
 * one thread.
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the phone's telephony provider, under the authorities sms, mms and mms-sms: texts,
 * picture messages with their file-backed parts and addresses, and the threads that canonical
 * addresses make, all in one SQLite database.
 */
public class TelephonyProvider extends StandInProvider {
    @Override
    String[] schema() {
        // The threads table holds only recipient_ids, so unlike the Android provider it keeps no
        // date, snippet or message count for a conversation.
        return new String[] {
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT, date INTEGER,"
                    + " date_sent INTEGER, read INTEGER, seen INTEGER, type INTEGER, sub_id INTEGER)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, date_sent INTEGER,"
                    + " msg_box INTEGER, read INTEGER, seen INTEGER, m_type INTEGER, ct_t TEXT, v INTEGER,"
                    + " text_only INTEGER, m_size INTEGER)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, name TEXT, fn TEXT, cl TEXT, cid TEXT,"
                    + " chset INTEGER, text TEXT)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)",
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT UNIQUE)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipient_ids TEXT UNIQUE)",
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        switch (route(uri)) {
            case "sms/":
                return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
            case "mms/":
                return db.query("pdu", projection, selection, selectionArgs, null, null, sortOrder);
            case "mms/part":
                return db.query("part", projection, selection, selectionArgs, null, null, sortOrder);
            case "mms/#/addr":
                return db.query("addr", projection, and(selection, "msg_id"), with(selectionArgs, path.get(0)), null, null, sortOrder);
            case "mms-sms/canonical-addresses":
                return db.query("canonical_addresses", projection, selection, selectionArgs, null, null, sortOrder);
            case "mms-sms/conversations":
                return db.query("threads", projection, selection, selectionArgs, null, null, sortOrder);
            case "mms-sms/threadID":
                MatrixCursor thread = new MatrixCursor(new String[] {"_id"});
                thread.addRow(new Object[] {threadId(uri.getQueryParameters("recipient"))});
                return thread;
            default:
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        ContentValues row = new ContentValues(values);
        switch (route(uri)) {
            case "sms/inbox":
                row.put("type", 1);
                return insertSms(row);
            case "sms/sent":
                row.put("type", 2);
                return insertSms(row);
            case "sms/":
                return insertSms(row);
            case "mms/":
                return ContentUris.withAppendedId(uri, db.insertOrThrow("pdu", null, row));
            case "mms/#/part":
                row.put("mid", path.get(0));
                return Uri.parse("content://mms/part/" + db.insertOrThrow("part", null, row));
            case "mms/#/addr":
                row.put("msg_id", path.get(0));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("addr", null, row));
            default:
                return super.insert(uri, values);
        }
    }

    private Uri insertSms(ContentValues row) {
        // thread_id is always overwritten here, even when the caller supplies one, whereas the
        // Android provider keeps a given nonzero thread_id.
        row.put("thread_id", threadId(List.of(row.getAsString("address"))));
        return Uri.parse("content://sms/" + db.insertOrThrow("sms", null, row));
    }

    /** The thread of a set of recipients, made on first use, as Telephony.Threads does. */
    private long threadId(List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String address : recipients) {
            ContentValues row = new ContentValues();
            row.put("address", address);
            db.insertWithOnConflict("canonical_addresses", null, row, SQLiteDatabase.CONFLICT_IGNORE);
            // Addresses are matched as exact strings, so two spellings of one phone number make
            // two threads, unlike Android, which compares phone numbers loosely.
            ids.add(id("canonical_addresses", "address", address));
        }
        ContentValues thread = new ContentValues();
        thread.put("recipient_ids", TextUtils.join(" ", ids));
        db.insertWithOnConflict("threads", null, thread, SQLiteDatabase.CONFLICT_IGNORE);
        return id("threads", "recipient_ids", thread.getAsString("recipient_ids"));
    }

    private long id(String table, String column, String value) {
        try (Cursor cursor = db.query(table, new String[] {"_id"}, column + " = ?", new String[] {value}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        switch (route(uri)) {
            case "sms/#":
                return db.delete("sms", and(selection, "_id"), with(selectionArgs, path.get(0)));
            case "mms/#":
                db.delete("part", "mid = ?", new String[] {path.get(0)});
                db.delete("addr", "msg_id = ?", new String[] {path.get(0)});
                return db.delete("pdu", and(selection, "_id"), with(selectionArgs, path.get(0)));
            default:
                return super.delete(uri, selection, selectionArgs);
        }
    }

    /** content://mms/part/<id>: the part's file, for writing its bytes and reading them back. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String part = uri.getLastPathSegment();
        if (!route(uri).equals("mms/part/#") || DatabaseUtils.queryNumEntries(db, "part", "_id = ?", new String[] {part}) == 0) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "mms-part-" + part), ParcelFileDescriptor.parseMode(mode));
    }
}
