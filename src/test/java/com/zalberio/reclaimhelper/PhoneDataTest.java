/*
 * Tests the contact, call-log and calendar commands over a session: inserting contacts and calls
 * with duplicate skipping, reading them back, merging contacts with linkContacts, and listing
 * calendar events. The final test ties contacts to text threads, so that a conversation is named
 * after the contact whose number matches.
 */
package com.zalberio.reclaimhelper;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.CalendarContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PhoneDataTest extends SessionTest {
    /**
     * Phones and emails are added only when given, so a contact may carry neither.
     */
    private static JSONObject contact(String name, String phone, String email) throws Exception {
        JSONObject contact = new JSONObject().put("name", name);
        if (phone != null) contact.put("phones", new JSONArray().put(new JSONObject().put("number", phone).put("type", "mobile")));
        if (email != null) contact.put("emails", new JSONArray().put(new JSONObject().put("address", email).put("type", "work")));
        return contact;
    }

    private JSONObject insertContacts(JSONObject... contacts) throws Exception {
        return session.call("insertContacts", "items", new JSONArray(contacts));
    }

    /**
     * Every call lasts 60 and differs only in number, date and type.
     */
    private static JSONObject call(String number, long date, String type) throws Exception {
        return new JSONObject().put("number", number).put("date", date).put("duration", 60).put("type", type);
    }

    @Test
    public void insertedContactsReadBackWithAllTheirFields() throws Exception {
        JSONObject ann = contact("Ann Lee", "+1 555-123-0001", "ann@example.com").put("given", "Ann").put("family", "Lee")
                .put("org", "Acme").put("title", "Engineer").put("note", "Met at the fair").put("birthday", "1990-04-01")
                .put("addresses", new JSONArray().put(new JSONObject().put("street", "1 Main St").put("city", "Springfield")
                        .put("region", "IL").put("postcode", "62701").put("country", "US").put("type", "work"))
                        .put(new JSONObject().put("street", "2 Oak Ave").put("city", "Shelbyville").put("region", "IL")
                                .put("postcode", "62565").put("country", "US").put("type", "other")));
        // Ann carries every field, Bob only a phone, and Cy only an email, so all three must be
        // added.
        JSONObject result = insertContacts(ann, contact("Bob Roe", "+15551230002", null), contact("Cy", null, "cy@example.com"));
        assertEquals(3, result.getInt("added"));

        JSONArray contacts = session.call("contacts").getJSONArray("contacts");
        assertEquals(3, contacts.length());
        JSONObject back = contacts.getJSONObject(0);
        for (String field : new String[] {"name", "given", "family", "org", "title", "note", "birthday"}) {
            assertEquals(field, ann.getString(field), back.getString(field));
        }
        // The number comes back exactly as typed, spaces and dashes included, with keys in
        // number-then-type order.
        assertEquals("{\"number\":\"+1 555-123-0001\",\"type\":\"mobile\"}", back.getJSONArray("phones").getJSONObject(0).toString());
        assertEquals("{\"address\":\"ann@example.com\",\"type\":\"work\"}", back.getJSONArray("emails").getJSONObject(0).toString());
        assertEquals(ann.getJSONArray("addresses").toString(), back.getJSONArray("addresses").toString());
        // One contact built from a single inserted entry lists one raw id.
        assertEquals(1, back.getJSONArray("rawIds").length());
    }

    @Test
    public void likelyDuplicateContactsAreSkipped() throws Exception {
        insertContacts(contact("Ann Lee", "+1 555-123-0001", null), contact("Bob Roe", null, null));
        // Traced case by case: the first, second and fifth are skipped and the third and fourth
        // are added, which gives added 2 and skipped 3 below.
        JSONObject result = insertContacts(
                contact("ann  LEE", "555.123.0001", null),          // same name, shared phone
                contact("Bob Roe", null, null),                     // same name, nothing to tell them apart
                contact("Ann Lee", "+15559990000", null),           // same name, another phone
                contact("Dee", null, "dee@example.com"),
                contact("DEE", null, "Dee@Example.com"));           // repeat within the batch
        assertEquals(2, result.getInt("added"));
        assertEquals(3, result.getInt("skipped"));
    }

    @Test
    public void linkedRawContactsBecomeOneContact() throws Exception {
        insertContacts(contact("Ann Lee", "+15551230001", null), contact("Ann L.", null, "ann@example.com"));
        JSONArray contacts = session.call("contacts").getJSONArray("contacts");
        JSONArray group = new JSONArray().put(contacts.getJSONObject(0).getJSONArray("rawIds").getLong(0))
                .put(contacts.getJSONObject(1).getJSONArray("rawIds").getLong(0));
        // The group with only id 1 adds nothing, so the single real pair accounts for added 1.
        assertEquals(1, session.call("linkContacts", "groups", new JSONArray().put(group).put(new JSONArray().put(1))).getInt("added"));

        contacts = session.call("contacts").getJSONArray("contacts");
        assertEquals(1, contacts.length());
        // The merged contact keeps the name "Ann Lee", not "Ann L.".
        assertEquals("Ann Lee", contacts.getJSONObject(0).getString("name"));
        // The merged contact lists both raw ids, in the order they were grouped.
        assertEquals(group.toString(), contacts.getJSONObject(0).getJSONArray("rawIds").toString());
    }

    @Test
    public void insertedCallsSkipRepeatsAndReadBackNewestFirst() throws Exception {
        // The third call is the first call's number written differently, 999 ms later, and is
        // skipped even though its type differs.
        JSONObject result = session.call("insertCalls", "items", new JSONArray()
                .put(call("+15551230001", 1_000_000L, "outgoing")).put(call("+15551230002", 3_000_000L, "missed"))
                .put(call("555-123-0001", 1_000_999L, "incoming")));
        assertEquals(2, result.getInt("added"));
        assertEquals(1, result.getInt("skipped"));
        // Resending a stored call, same number, date and type, adds nothing.
        assertEquals(0, session.call("insertCalls", "items", new JSONArray().put(call("+15551230002", 3_000_000L, "missed"))).getInt("added"));

        JSONArray calls = session.call("calls").getJSONArray("calls");
        assertEquals(2, calls.length());
        // Calls come newest first: the missed call at 3,000,000, then the outgoing call at
        // 1,000,000.
        assertEquals("missed", calls.getJSONObject(0).getString("type"));
        assertEquals("outgoing", calls.getJSONObject(1).getString("type"));
        assertEquals(1_000_000L, calls.getJSONObject(1).getLong("date"));
    }

    @Test
    public void eventsComeInStartOrderWithoutDeletedOnes() throws Exception {
        // Each row holds a title, a start time and a deleted flag. Rows are inserted straight into
        // the calendar provider, not through the session.
        for (Object[] event : new Object[][] {{"Dentist", 2_000L, 0}, {"Standup", 1_000L, 0}, {"Cancelled", 500L, 1}}) {
            ContentValues values = new ContentValues();
            values.put("calendar_displayName", "Home");
            values.put("title", (String) event[0]);
            values.put("dtstart", (Long) event[1]);
            values.put("deleted", (Integer) event[2]);
            app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        }
        JSONArray events = session.call("events").getJSONArray("events");
        // The row flagged deleted is left out, and the rest come by start time: Standup at 1000,
        // then Dentist at 2000.
        assertEquals(2, events.length());
        assertEquals("Standup", events.getJSONObject(0).getString("title"));
        assertEquals("Home", events.getJSONObject(0).getString("calendar"));
        assertEquals("Dentist", events.getJSONObject(1).getString("title"));
    }

    @Test
    public void threadsNameTheContactWithTheConversationsNumber() throws Exception {
        takeSmsRole();
        insertContacts(contact("Ann Lee", "+1 555-123-0001", null));
        // The text omits box, and the thread is still named after Ann, though her saved number is
        // formatted differently from the text's address.
        session.call("insertSms", "items", new JSONArray().put(new JSONObject().put("address", "+15551230001").put("date", 1L).put("body", "Hi")));
        assertEquals("Ann Lee", session.call("threads").getJSONArray("threads").getJSONObject(0).getJSONArray("names").getString(0));
    }
}
