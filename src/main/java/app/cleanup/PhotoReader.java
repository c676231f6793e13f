package app.cleanup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the phone's photos through MediaStore: paged listings with a fingerprint
 * per photo, and small JPEG thumbnails.
 */
public final class PhotoReader {

    private final Context context;
    private final ContentResolver resolver;

    public PhotoReader(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Whether reading photos is allowed: READ_MEDIA_IMAGES on Android 13+,
     * READ_EXTERNAL_STORAGE below. Gates both the listing and the thumbnails.
     */
    public boolean hasReadPermission() {
        String perm = Build.VERSION.SDK_INT >= 33
                ? android.Manifest.permission.READ_MEDIA_IMAGES
                : android.Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Difference hash and sharpness score over a 256x256 grayscale image.
     */
    public static final class ImageHasher {

        /**
         * gray must hold SHOT*SHOT = 65,536 values in row-major order, as loadGrayLuma returns
         * them.
         */
        private static final int SHOT = 256;
        private static final int GRID = 8;

        private ImageHasher() {}

        /**
         * Image box-averaged to a 64-bit dHash: 9 cells per row, 72 cell means,
         * 1 bit each for whether a cell is brighter than its right neighbor.
         */
        public long differenceHash(int[] gray) {
            double[] cellMean = new double[GRID * (GRID + 1)];
            for (int gy = 0; gy < GRID; gy++) {
                for (int g = 0; g < GRID + 1; g++) {
                    // Integer division splits the 256 columns into 9 cells of 28 or 29 pixels
                    // (edges 0, 28, 56, 85, …, 256). Rows split evenly into 8 cells of 32.
                    int x0 = g * SHOT / (GRID + 1), x1 = (g + 1) * SHOT / (GRID + 1);
                    int y0 = gy * SHOT / GRID, y1 = (gy + 1) * SHOT / GRID;
                    double sum = 0;
                    for (int y = y0; y < y1; y++) {
                        for (int x = x0; x < x1; x++) sum += gray[y * SHOT + x];
                    }
                    cellMean[gy * (GRID + 1) + g] = sum / Math.max(1, (x1 - x0) * (y1 - y0));
                }
            }
            long h = 0;
            for (int gy = 0; gy < GRID; gy++) {
                for (int gx = 0; gx < GRID; gx++) {
                    double left = cellMean[gy * (GRID + 1) + gx];
                    double right = cellMean[gy * (GRID + 1) + gx + 1];
                    // Bit index is gy*8+gx, so the top-left comparison is bit 0. Setting bit 63
                    // makes the long negative.
                    if (left > right) h |= 1L << (gy * GRID + gx);
                }
            }
            return h;
        }

        /** Laplacian variance — larger means more high-frequency detail. */
        public double laplacianVariance(int[] gray) {
            double sum = 0, sumSq = 0;
            int n = 0;
            // Border pixels lack four neighbours and are skipped, so n = 254*254 = 64,516. A flat
            // image gives 0.
            for (int y = 1; y < SHOT - 1; y++) {
                for (int x = 1; x < SHOT - 1; x++) {
                    int c = gray[y * SHOT + x];
                    double l = gray[y * SHOT + x - 1] + gray[y * SHOT + x + 1]
                            + gray[(y - 1) * SHOT + x] + gray[(y + 1) * SHOT + x] - 4.0 * c;
                    sum += l;
                    sumSq += l * l;
                    n++;
                }
            }
            double mean = sum / n;
            return sumSq / n - mean * mean;
        }
    }

    /**
     * One page of the library starting at {@code offset}, at most {@code max} photos,
     * each with id, /sdcard/ path, size, date (epoch millis), dimensions, MIME type
     * and fingerprint, plus the total count and whether the listing is done.
     */
    public JSONObject listPhotos(int offset, int max) throws IOException,
            IllegalAccessException, InvocationTargetException,
            JSONException {
        // Checked before querying. SecurityException is unchecked, so it is absent from the throws
        // clause.
        if (!hasReadPermission()) throw new SecurityException("Reading photos is not allowed yet");
        // volume_name tells whether a file is on the primary external volume.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.RELATIVE_PATH,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_TAKEN,   // milliseconds
                MediaStore.Images.Media.DATE_MODIFIED, // seconds
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE,
                "volume_name",
        };
        JSONArray items = new JSONArray();
        int total = 0;
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media._ID + " ASC")) {
            // A null cursor leaves total at 0 and items empty.
            if (c != null) {
                total = c.getCount();
                // Jump straight to the page's first row.
                if (offset < total && c.moveToPosition(offset)) {
                    int count = 0;
                    // count counts rows visited, not items kept. A row with no /sdcard/ path still
                    // uses a slot, so a page can hold fewer than max items.
                    do {
                        long id = c.getLong(0);
                        String path = toSdcardPath(c.getString(1), c.getString(2),
                                c.getString(3), c.getString(10));
                        if (path != null) {
                            // When DATE_TAKEN is missing or ≤ 0, DATE_MODIFIED in seconds is
                            // scaled to millis: 1,600,000,000 becomes 1,600,000,000,000.
                            JSONObject item = new JSONObject()
                                    .put("id", id)
                                    .put("path", path)
                                    .put("size", c.getLong(4))
                                    .put("date", c.isNull(5) || c.getLong(5) <= 0
                                            ? c.getLong(6) * 1000 : c.getLong(5))
                                    .put("width", c.getInt(7))
                                    .put("height", c.getInt(8))
                                    .put("mime", orEmpty(c.getString(9)));
                            // A failed thumbnail or hash keeps the photo in the listing.
                            try {
                                int[] luma = loadGrayLuma(id);
                                // toHexString prints the bits as unsigned and drops leading zeros,
                                // so the string has 1 to 16 digits.
                                item.put("dhash", Long.toHexString(hasher.differenceHash(luma)))
                                        .put("sharp", hasher.laplacianVariance(luma));
                            } catch (Exception e) {
                                // No fingerprint: an empty hash and a negative sharpness
                                // mark it as unavailable.
                                item.put("dhash", "").put("sharp", -1.0);
                            }
                            items.put(item);
                        }
                    } while (++count < max && c.moveToNext());
                }
            }
        }
        // done is judged against the total, not against how many rows came back.
        return new JSONObject()
                .put("items", items)
                .put("total", total)
                .put("done", offset + max >= total);
    }

    /** Shared hasher instance. */
    public static final ImageHasher hasher = new ImageHasher();

    /** Loads a 256x256 thumbnail and converts it to luma values (0..255). */
    private int[] loadGrayLuma(long id) throws IOException {
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        Bitmap thumbnail = resolver.loadThumbnail(uri, new Size(ImageHasher.SHOT, ImageHasher.SHOT), null);
        // The thumbnail may come back at another size. Scaling to exactly 256x256 matches the
        // hasher's indexing, even if that stretches the aspect ratio.
        Bitmap small = Bitmap.createScaledBitmap(thumbnail, ImageHasher.SHOT, ImageHasher.SHOT, true);
        int[] pixels = new int[ImageHasher.SHOT * ImageHasher.SHOT];
        small.getPixels(pixels, 0, ImageHasher.SHOT, 0, 0, ImageHasher.SHOT, ImageHasher.SHOT);
        // createScaledBitmap can return the same bitmap when no scaling is needed. Recycling only
        // distinct objects avoids recycling twice.
        if (small != thumbnail) {
            small.recycle();
        }
        thumbnail.recycle();
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Luma weights are in thousandths, and +500 rounds to nearest. White gives 255,000+500
            // → 255, and pure red 76,245+500 → 76. Alpha is ignored.
            pixels[i] = (299 * ((pixel >> 16) & 0xff) + 587 * ((pixel >> 8) & 0xff)
                    + 114 * (pixel & 0xff) + 500) / 1000;
        }
        return pixels;
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /** The photo path under /sdcard/, or null when it is not on the primary
     *  external volume or cannot be built. */
    private static String toSdcardPath(String data, String relativePath, String name, String volume) {
        // For example, "/storage/emulated/0/DCIM/a.jpg" becomes "/sdcard/DCIM/a.jpg".
        if (data != null && data.startsWith("/storage/emulated/0/")) {
            return "/sdcard/" + data.substring("/storage/emulated/0/".length());
        }
        // Another volume (e.g. an SD card) is not under /sdcard/.
        if (volume != null && !volume.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY)) return null;
        if (relativePath == null || relativePath.isEmpty() || name == null || name.isEmpty()) return null;
        String dir = relativePath;
        while (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
        return "/sdcard/" + dir + "/" + name;
    }

    /** A small JPEG thumbnail (within 240x240, quality 80). */
    public byte[] loadThumbnailJpeg(long id) throws IOException {
        if (!hasReadPermission()) throw new SecurityException("Reading photos is not allowed yet");
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        Bitmap bitmap = resolver.loadThumbnail(uri, new Size(240, 240), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // Recycling is done only after compress, because the JPEG bytes are already held in out.
        bitmap.recycle();
        return out.toByteArray();
    }

}
