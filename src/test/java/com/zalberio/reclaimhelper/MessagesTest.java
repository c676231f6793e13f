/*
 * Tests the text and picture-message commands: inserting, listing threads and messages, fetching
 * raw part bytes, and deleting. A picture-message request is a JSON line followed directly by each
 * part's bytes, whose length and SHA-256 are declared in the JSON. Writes need the SMS role, which
 * tests take first through takeSmsRole. insertSample puts three texts and one picture message into
 * two conversations, and later tests read that data back.
 */
package com.zalberio.reclaimhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Telephony;

import java.security.MessageDigest;
import java.util.HexFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends SessionTest {
    /**
     * A 3000-byte attachment whose digest is computed once and reused both as the correct declared
     * digest and as the expected reply of the part command.
     */
    private static final byte[] PHOTO = new byte[3000];
    private static final String PHOTO_SHA256;

    static {
        // Byte i holds i*7 truncated to a byte, for example i=40 gives 280, stored as 24.
        for (int i = 0; i < PHOTO.length; i++) PHOTO[i] = (byte) (i * 7);
        try {
            // HexFormat.of() gives lowercase hex; a static initializer cannot throw a checked
            // exception, so a missing algorithm is wrapped in ExceptionInInitializerError.
            PHOTO_SHA256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(PHOTO));
        } catch (Exception error) {
            throw new ExceptionInInitializerError(error);
        }
    }

    private static JSONObject sms(String address, long date, String body, String box) throws Exception {
        return new JSONObject().put("address", address).put("date", date).put("body", body).put("box", box);
    }

    /**
     * Two conversations: 0001 gets texts at 1,000,000 and 2,000,000 and a picture message at
     * 1,500,000, and 0002 gets one text at 3,000,000. Returns the picture-message reply.
     */
    private JSONObject insertSample() throws Exception {
        session.call("insertSms", "items", new JSONArray()
                .put(sms("+15551230001", 1_000_000L, "Hello there", "inbox"))
                .put(sms("+15551230001", 2_000_000L, "Hi back", "sent"))
                .put(sms("+15551230002", 3_000_000L, "Other thread", "inbox")));
        return insertMms(PHOTO_SHA256);
    }

    /**
     * Built by hand rather than with call because PHOTO must follow the JSON line. Passing
     * PHOTO_SHA256 gives a matching part, while "" or "00" declares a digest the bytes will not
     * match.
     */
    private JSONObject insertMms(String sha256) throws Exception {
        JSONObject request = new JSONObject().put("token", Session.TOKEN).put("cmd", "insertMms")
                .put("address", "+15551230001").put("date", 1_500_000L).put("box", "inbox").put("body", "Look")
                .put("parts", new JSONArray().put(new JSONObject().put("name", "my photo.jpg")
                        .put("contentType", "image/jpeg").put("length", PHOTO.length).put("sha256", sha256)));
        return session.send(request.toString(), PHOTO);
    }

    /**
     * Finds a conversation by its first address, because tests need its id and not its position in
     * the list.
     */
    private JSONObject thread(String address) throws Exception {
        JSONArray threads = session.call("threads").getJSONArray("threads");
        for (int i = 0; i < threads.length(); i++) {
            if (threads.getJSONObject(i).getJSONArray("addresses").getString(0).equals(address)) return threads.getJSONObject(i);
        }
        throw new AssertionError("no thread with " + address);
    }

    @Test
    public void roleActivityAsksForTheSmsRoleOnceThenCloses() {
        // Taking the role must make this app the default SMS package.
        takeSmsRole();
        assertEquals(app.getPackageName(), Telephony.Sms.getDefaultSmsPackage(app));
        // A second launch, with the role already held, must close at once without starting the
        // role request.
        RoleActivity again = Robolectric.buildActivity(RoleActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void withoutTheRoleWritesAreRefusedAndPartsSkipped() throws Exception {
        // Without the role each write command answers not-default. The final hello still
        // succeeding shows the picture message's 3000 bytes were consumed, so the stream stays in
        // step.
        assertEquals("not-default", session.call("insertSms", "items", new JSONArray().put(sms("+1555", 1L, "x", "inbox"))).getString("error"));
        assertEquals("not-default", insertMms("").getString("error"));
        assertEquals("not-default", session.call("delete", "items", new JSONArray()).getString("error"));
        assertTrue(session.call("hello").getBoolean("ok"));
    }

    @Test
    public void insertSmsSkipsRepeats() throws Exception {
        takeSmsRole();
        // The second text is the same number written with spaces, 400 ms later, with the same
        // body, so it counts as a repeat of the first.
        JSONArray items = new JSONArray().put(sms("+15551230001", 1_000_000L, "Hello", "inbox"))
                .put(sms("+1 555 123 0001", 1_000_400L, "Hello", "inbox"));
        JSONObject result = session.call("insertSms", "items", items);
        assertEquals(1, result.getInt("added"));
        assertEquals(1, result.getInt("skipped"));
        // Resending the whole batch adds nothing, because both entries now match a stored text.
        assertEquals(0, session.call("insertSms", "items", items).getInt("added"));
    }

    @Test
    public void insertMmsChecksEachPartsDigest() throws Exception {
        takeSmsRole();
        // A digest of "00" does not match PHOTO, so the message is refused as damaged.
        assertEquals("An attachment was damaged in transfer", insertMms("00").getString("error"));
        JSONObject twoParts = new JSONObject().put("token", Session.TOKEN).put("cmd", "insertMms").put("address", "+15551230001")
                .put("parts", new JSONArray().put(new JSONObject().put("length", 2).put("sha256", "00"))
                        .put(new JSONObject().put("length", PHOTO.length).put("sha256", PHOTO_SHA256)));
        // The first of two parts (two zero bytes, declared digest "00") is bad while the second is
        // correct, and the whole message is still refused.
        assertEquals("An attachment was damaged in transfer", session.send(twoParts.toString(), new byte[2], PHOTO).getString("error"));
        // Both parts' bytes were read despite the error, so the next command is understood.
        assertTrue(session.call("hello").getBoolean("ok"));
        assertEquals(1, insertSample().getInt("added"));
        // Sending the same picture message again, even with an empty digest, is reported as
        // skipped rather than damaged.
        assertEquals(1, insertMms("").getInt("skipped"));
    }

    @Test
    public void threadsSumUpBothKindsPerConversation() throws Exception {
        takeSmsRole();
        insertSample();
        JSONArray threads = session.call("threads").getJSONArray("threads");
        assertEquals(2, threads.length());
        JSONObject first = threads.getJSONObject(0);
        assertEquals("+15551230001", first.getJSONArray("addresses").getString(0));
        assertEquals(2, first.getInt("smsCount"));
        assertEquals(1, first.getInt("mmsCount"));
        // The sum runs 11 + 7 + 4 + 3000 = 3022: both text bodies, the picture message's body and
        // its attachment.
        assertEquals("Hello there".length() + "Hi back".length() + "Look".length() + PHOTO.length, first.getLong("bytes"));
        // The snippet comes from the conversation's newest message, the text at 2,000,000, which
        // is later than the picture message at 1,500,000.
        assertEquals("Hi back", first.getString("snippet"));
        assertEquals("Other thread", threads.getJSONObject(1).getString("snippet"));
    }

    @Test
    public void messagesOfAThreadComeByDateWithPartsAndPartGivesTheBytes() throws Exception {
        takeSmsRole();
        insertSample();
        // The expected order follows the dates: text at 1,000,000, picture message at 1,500,000,
        // text at 2,000,000.
        JSONArray messages = session.call("messages", "threadId", thread("+15551230001").getLong("id")).getJSONArray("messages");
        assertEquals("Hello there", messages.getJSONObject(0).getString("body"));
        JSONObject mms = messages.getJSONObject(1);
        assertEquals("mms", mms.getString("kind"));
        assertEquals("Look", mms.getString("body"));
        assertEquals("+15551230001", mms.getString("address"));
        assertEquals("Hi back", messages.getJSONObject(2).getString("body"));
        JSONObject part = mms.getJSONArray("parts").getJSONObject(0);
        // The space in "my photo.jpg" comes back as an underscore.
        assertEquals("my_photo.jpg", part.getString("name"));
        assertEquals(PHOTO.length, part.getLong("bytes"));

        // The part command answers with a JSON header first, and then exactly length raw bytes
        // follow on the stream, which read collects.
        JSONObject header = session.call("part", "id", part.getLong("id"));
        assertEquals(PHOTO.length, header.getInt("length"));
        assertEquals(PHOTO_SHA256, header.getString("sha256"));
        assertArrayEquals(PHOTO, session.read(PHOTO.length));
    }

    @Test
    public void deleteRemovesTextsAndPictureMessages() throws Exception {
        takeSmsRole();
        insertSample();
        JSONArray messages = session.call("messages", "threadId", thread("+15551230001").getLong("id")).getJSONArray("messages");
        // Four items: the first text and the picture message, which exist; text id 999, which does
        // not exist; and kind fax, which is not recognized.
        JSONArray items = new JSONArray().put(new JSONObject().put("kind", "sms").put("id", messages.getJSONObject(0).getLong("id")))
                .put(new JSONObject().put("kind", "mms").put("id", messages.getJSONObject(1).getLong("id")))
                .put(new JSONObject().put("kind", "sms").put("id", 999)).put(new JSONObject().put("kind", "fax").put("id", 1));
        JSONObject result = session.call("delete", "items", items);
        assertEquals(2, result.getJSONArray("deleted").length());
        // Failures come back in request order: the missing text first, then the unknown kind.
        assertEquals("Android did not delete this message", result.getJSONArray("failed").getJSONObject(0).getString("error"));
        assertEquals("Unrecognized message", result.getJSONArray("failed").getJSONObject(1).getString("error"));
        // Only the text "Hi back" remains in the conversation.
        assertEquals(1, session.call("messages", "threadId", thread("+15551230001").getLong("id")).getJSONArray("messages").length());
    }
}
