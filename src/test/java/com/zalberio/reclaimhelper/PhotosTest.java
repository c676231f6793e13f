/*
 * Tests the photo commands against three generated pictures, which are written to a temporary
 * folder and scanned in before each test. The media command pages through them with offset and
 * limit, reporting each one's path, size, dimensions, type and two measures, dhash and sharp. The
 * thumb command returns a JPEG header and then its bytes.
 */
package com.zalberio.reclaimhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends SessionTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** A picture whose brightness runs across it (or down it), in stripes of the given width. */
    private void picture(String path, int width, int height, boolean across, int stripe) throws Exception {
        // Grey pixels stored row by row, index y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For example, across with stripe 40 at x=45, y=240, height 480: (45/40 % 2)*200 +
                // 240*50/480 gives 200 + 25 = 225. The top value is 200 + 49 = 249, which stays
                // within a byte.
                int level = ((across ? x : y) / stripe % 2) * 200 + (across ? y : x) * 50 / (across ? height : width);
                // The same level in red, green and blue, with full alpha, gives grey.
                pixels[y * width + x] = 0xff000000 | level << 16 | level << 8 | level;
            }
        }
        File file = new File(storage.getRoot(), path);
        // The parent folders are created first, because paths such as DCIM/Camera do not exist yet
        // in a fresh temporary folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format comes from the extension. Bitmap.compress ignores the quality of 90 for
            // PNG.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Before
    public void putPhotos() throws Exception {
        picture("DCIM/Camera/a.jpg", 640, 480, true, 40);
        picture("Pictures/b.png", 300, 500, false, 25);
        // A stripe of 1000 is wider than the 100-pixel image, so c.jpg holds only the gradient.
        picture("c.jpg", 100, 100, true, 1000);
        Phone.scanMedia(storage.getRoot());
    }

    @Test
    public void mediaPagesThroughThePhotosWithTheirFingerprints() throws Exception {
        // With three photos, offset 0 and limit 2 return two items, and done stays false.
        JSONObject first = session.call("media", "offset", 0, "limit", 2);
        assertEquals(3, first.getInt("total"));
        assertFalse(first.getBoolean("done"));
        JSONArray items = first.getJSONArray("items");
        JSONObject a = items.getJSONObject(0);
        assertEquals("/sdcard/DCIM/Camera/a.jpg", a.getString("path"));
        assertEquals(new File(storage.getRoot(), "DCIM/Camera/a.jpg").length(), a.getLong("size"));
        assertEquals(640, a.getInt("width"));
        assertEquals(480, a.getInt("height"));
        assertEquals("image/jpeg", a.getString("mime"));
        JSONObject b = items.getJSONObject(1);
        assertEquals("/sdcard/Pictures/b.png", b.getString("path"));
        assertEquals("image/png", b.getString("mime"));
        assertFalse(a.getString("dhash").isEmpty());
        // a and b differ in size and stripe direction, so their dhash values must differ.
        assertNotEquals(a.getString("dhash"), b.getString("dhash"));
        assertTrue(a.getDouble("sharp") > 0);

        // Offset 2 returns the last photo, and done becomes true.
        JSONObject rest = session.call("media", "offset", 2, "limit", 2);
        assertTrue(rest.getBoolean("done"));
        assertEquals("/sdcard/c.jpg", rest.getJSONArray("items").getJSONObject(0).getString("path"));
    }

    @Test
    public void thumbIsASmallJpegOfThePhoto() throws Exception {
        // The first item is a.jpg, 640x480.
        long id = session.call("media").getJSONArray("items").getJSONObject(0).getLong("id");
        byte[] jpeg = session.read(session.call("thumb", "id", id).getInt("length"));
        // FF D8 is the start marker of every JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap thumbnail = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 240x180 keeps a.jpg's 4:3 ratio.
        assertEquals(240, thumbnail.getWidth());
        assertEquals(180, thumbnail.getHeight());
    }
}
