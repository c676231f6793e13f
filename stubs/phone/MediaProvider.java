/*
 * Unlike Android's media store, which answers each content URI by its volume, media type and id,
 * query here reads the one images table whatever the URI, and that table holds only what scan has
 * indexed.
 */
package phone;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the phone's media store (authority media): the external/images/media rows of the
 * images in the phone's storage folder, which scan indexes as the media scanner does, under
 * /storage/emulated/0/, and JPEG thumbnails of them made to fit the size asked for.
 */
public class MediaProvider extends StandInProvider {
    private static final String PRIMARY = "/storage/emulated/0/";
    private File storage;

    @Override
    String[] schema() {
        return new String[] {
            "CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, relative_path TEXT, _display_name TEXT,"
                    + " _size INTEGER, datetaken INTEGER, date_modified INTEGER, width INTEGER, height INTEGER,"
                    + " mime_type TEXT, volume_name TEXT)",
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Indexes each image under the storage folder. */
    public void scan(File folder) throws IOException {
        storage = folder;
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.toString(), bounds);
                if (bounds.outMimeType == null) continue;
                Path path = folder.toPath().relativize(file);
                ContentValues row = new ContentValues();
                row.put("_data", PRIMARY + path);
                row.put("relative_path", path.getParent() == null ? "" : path.getParent() + "/");
                row.put("_display_name", file.getFileName().toString());
                row.put("_size", Files.size(file));
                row.put("date_modified", Files.getLastModifiedTime(file).toMillis() / 1000);
                row.put("width", bounds.outWidth);
                row.put("height", bounds.outHeight);
                row.put("mime_type", bounds.outMimeType);
                row.put("volume_name", "external_primary");
                db.insertOrThrow("images", null, row);
            }
        }
    }

    /** A JPEG of the image that fits within the size in android.content.extra.SIZE. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        try (Cursor image = db.query("images", new String[] {"_data"}, "_id = ?", new String[] {path.get(path.size() - 1)}, null, null, null)) {
            if (!image.moveToFirst()) throw new FileNotFoundException(uri.toString());
            Bitmap picture = BitmapFactory.decodeFile(new File(storage, image.getString(0).substring(PRIMARY.length())).getPath());
            Point size = opts.getParcelable("android.content.extra.SIZE", Point.class);
            float scale = Math.min(1f, Math.min((float) size.x / picture.getWidth(), (float) size.y / picture.getHeight()));
            Bitmap thumbnail = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                    Math.max(1, Math.round(picture.getHeight() * scale)), true);
            File file = File.createTempFile("thumbnail", ".jpg", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (IOException error) {
            throw new FileNotFoundException(error.getMessage());
        }
    }
}
