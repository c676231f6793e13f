package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Base of the stand-ins for the phone's system providers, which Robolectric lacks: each keeps
 * its tables in one SQLite database for the life of the phone.
 */
abstract class StandInProvider extends ContentProvider {
    SQLiteDatabase db;

    /** The CREATE TABLE statements. */
    abstract String[] schema();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : schema()) db.execSQL(table);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Rows of the table that the path's first segment names. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No stand-in for " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No stand-in for " + uri);
    }

    /** The authority and the path, with each number as #: "mms/#/part". */
    static String route(Uri uri) {
        return uri.getAuthority() + "/" + TextUtils.join("/", uri.getPathSegments()).replaceAll("\\d+", "#");
    }

    /** A selection narrowed to rows whose column equals the value. */
    static String and(String selection, String column) {
        return selection == null ? column + " = ?" : "(" + selection + ") AND " + column + " = ?";
    }

    static String[] with(String[] selectionArgs, Object value) {
        String[] args = selectionArgs == null ? new String[1] : java.util.Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = String.valueOf(value);
        return args;
    }
}
