/*
 * Reads SMS and MMS data from the Android Telephony content providers and turns it into JSON for
 * listing conversations, showing one thread, streaming MMS parts and deleting messages.
 * getConversationSummaries folds every SMS and MMS row into a ConversationSummary per thread id.
 * It then joins recipient addresses from the canonical-address table, resolves contact names and
 * returns threads largest first. getThreadMessages builds one JSON object per message of a thread,
 * lists MMS attachments separately and sorts the result by date. Byte counts come from UTF-8 body
 * lengths, declared MMS sizes or the stat size of each part's file, and the only state that
 * changes between calls is a cache of contact names.
 */
package app.cleanup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.Telephony;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageExporter {

    private final Context context;

    /**
     * Taken once from the context; every query, file open and delete in this class goes through
     * it.
     */
    private final ContentResolver contentResolver;

    /**
     * Maps an address string, exactly as stored in the provider, to its contact display name;
     * entries are never removed, so a contact renamed after the first lookup keeps its old name
     * for this instance.
     */
    private final HashMap nameCache;

    public MessageExporter(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
        nameCache = new HashMap();
    }

    /**
     * Returns null without READ_CONTACTS or for an address rejected by StringsKt.isBlank. Nothing is
     * cached in that case, so granting the permission later takes effect on the next call.
     */
    private final String resolveContactName(String address) {
        boolean granted = hasContactsPermission();
        String name = null;
        if (granted && !StringsKt.isBlank(address)) {
            // The lookup uses PhoneLookup's filter URI with the URI-encoded address and takes
            // display_name from the first returned row only.
            Object cached = nameCache.get(address);
            if (cached == null) {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)), new String[]{"display_name"}, null, null, null);
                    if (cursor != null) {
                        String result;
                        try {
                            result = cursor.moveToFirst() ? cursor.getString(0) : null;
                        } catch (Throwable e) {
                            // closeFinally closes the cursor and attaches any failure from closing
                            // to the original exception as suppressed before it is rethrown; the
                            // same pattern guards every cursor and descriptor below.
                            CloseableKt.closeFinally(cursor, e);
                            throw e;
                        }
                        CloseableKt.closeFinally(cursor, null);
                        name = result;
                    }
                } catch (Exception ignored) {
                }
                // A failed query or a lookup with no match also stores null, but get cannot tell
                // that from a missing key, so such addresses are queried again on each call and
                // only found names are reused.
                nameCache.put(address, name);
                cached = name;
            }
            return (String) cached;
        }
        return null;
    }

    /**
     * Gives the byte size of the MMS part file with this id, opened read-only; a null descriptor
     * or any exception while opening or reading it yields 0, so callers can add the result without
     * checks.
     */
    private final long getPartSize(long partId) {
        long size;
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = contentResolver.openFileDescriptor(
                    ContentUris.withAppendedId(Uri.parse("content://mms/part"), partId), "r");
            if (descriptor != null) {
                try {
                    // getStatSize reports a negative value when the size is unknown, so it goes
                    // through RangesKt.coerceAtLeast with a floor argument of 0.
                    size = RangesKt.coerceAtLeast(descriptor.getStatSize(), 0L);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(descriptor, e);
                    throw e;
                }
                CloseableKt.closeFinally(descriptor, null);
            } else {
                return 0L;
            }
        } catch (Exception ignored) {
            size = 0L;
        }
        return size;
    }

    /**
     * True only when the permission is already granted to this app; nothing here asks the user for
     * it.
     */
    private final boolean hasPermission(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Joins one MMS's addresses from its addr sub-table with ", ", keeping rows whose type matches
     * the one chosen from the box and dropping rows whose address is the literal
     * "insert-address-token".
     */
    private final String getMmsAddresses(long mmsId, int box) {
        // Address type to keep depends on the message box
        int addressType = box == 1 ? 137 : 151;
        Cursor cursor = contentResolver.query(
                Uri.parse("content://mms/" + mmsId + "/addr"),
                new String[]{"address", "type"},
                null,
                null,
                null);
        if (cursor != null) {
            String result;
            try {
                ArrayList addresses = new ArrayList();
                while (cursor.moveToNext()) {
                    String address = cursor.getString(0);
                    if (address != null && cursor.getInt(1) == addressType
                            && !Intrinsics.areEqual(address, "insert-address-token")) {
                        addresses.add(address);
                    }
                }
                // A limit of -1 means no truncation, so the "..." argument never appears; an MMS
                // with no matching rows gives an empty string, as does a null cursor.
                result = CollectionsKt.joinToString(addresses, ", ", "", "", -1, "...", null);
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
            return result;
        }
        return "";
    }

    /**
     * Turns an MMS msg_box value into a label; any value other than 1, 2 or 3 gives "other".
     */
    private final String getMmsBoxName(int box) {
        if (box == 1) {
            return "received";
        }
        if (box == 2) {
            return "sent";
        }
        if (box == 3) {
            return "draft";
        }
        return "other";
    }

    /**
     * Computes an MMS size from its parts: text/plain parts count the UTF-8 length of their text
     * column and every other part, SMIL included, counts its file size via getPartSize. For
     * example a 5-character ASCII text part and a 2000-byte image give 2005; a null cursor gives
     * 0.
     */
    private final long getMmsSize(long mmsId) {
        long total = 0L;
        Cursor cursor = contentResolver.query(
                Uri.parse("content://mms/part"),
                new String[]{"_id", "ct", "text"},
                "mid = ?",
                new String[]{String.valueOf(mmsId)},
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long size;
                    if (Intrinsics.areEqual(cursor.getString(1), "text/plain")) {
                        String text = cursor.getString(2);
                        if (text == null) {
                            text = "";
                        }
                        byte[] bytes = text.getBytes(Charsets.UTF_8);
                        size = bytes.length;
                    } else {
                        size = getPartSize(cursor.getLong(0));
                    }
                    total += size;
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
        }
        return total;
    }

    /**
     * Turns an SMS type value into the same labels the MMS side uses; any value other than 1, 2 or
     * 3 gives "other".
     */
    private final String getSmsBoxName(int box) {
        if (box == 1) {
            return "received";
        }
        if (box == 2) {
            return "sent";
        }
        if (box == 3) {
            return "draft";
        }
        return "other";
    }

    /**
     * Maps each thread id to its non-blank recipient addresses in two passes: first the
     * canonical-addresses table is loaded into an id-to-address map, then each thread's
     * recipient_ids are resolved through it.
     */
    private final Map getConversationRecipients() {
        HashMap addressById = new HashMap();
        Cursor addresses = contentResolver.query(Uri.parse("content://mms-sms/canonical-addresses"),
                new String[]{"_id", "address"}, null, null, null);
        if (addresses != null) {
            try {
                while (addresses.moveToNext()) {
                    Long id = addresses.getLong(0);
                    String address = addresses.getString(1);
                    // A null address is stored as an empty string, which the blank filter below
                    // removes, so it never reaches the result.
                    if (address == null) {
                        address = "";
                    }
                    addressById.put(id, address);
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(addresses, e);
                throw e;
            }
            CloseableKt.closeFinally(addresses, null);
        }
        Map result = new HashMap();
        Cursor threads = contentResolver.query(
                Uri.parse("content://mms-sms/conversations?simple=true"),
                new String[]{"_id", "recipient_ids"},
                null,
                null,
                null);
        if (threads != null) {
            try {
                while (threads.moveToNext()) {
                    String ids = threads.getString(1);
                    // recipient_ids is a space-separated list of canonical-address ids. Entries
                    // for which StringsKt.toLongOrNull yields null are skipped.
                    Iterable iterable = StringsKt.split(ids == null ? "" : ids, new char[]{' '}, false, 0);
                    ArrayList tokens = new ArrayList();
                    for (Object item : iterable) {
                        Long number = StringsKt.toLongOrNull((String) item);
                        if (number != null) {
                            tokens.add(number);
                        }
                    }
                    Long threadId = threads.getLong(0);
                    ArrayList numbers = new ArrayList();
                    Iterator iterator = tokens.iterator();
                    while (iterator.hasNext()) {
                        // The long is boxed to Long, matching the Long keys stored above; ids with
                        // no canonical row are dropped, so recipient_ids "4 9" where only 4 has a
                        // row gives a one-element list.
                        String address = (String) addressById.get(((Number) iterator.next()).longValue());
                        if (address != null) {
                            numbers.add(address);
                        }
                    }
                    Collection nonBlank = new ArrayList();
                    Iterator numberIterator = numbers.iterator();
                    while (numberIterator.hasNext()) {
                        Object element = numberIterator.next();
                        if (!StringsKt.isBlank((String) element)) {
                            nonBlank.add(element);
                        }
                    }
                    // Every thread row gets an entry, possibly an empty list, and a later row with
                    // the same id would replace the earlier one.
                    result.put(threadId, nonBlank);
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(threads, e);
                throw e;
            }
            CloseableKt.closeFinally(threads, null);
        }
        return result;
    }

    /**
     * While this is false resolveContactName returns null for every address, so the names in
     * summaries come out as empty strings.
     */
    public final boolean hasContactsPermission() {
        return hasPermission("android.permission.READ_CONTACTS");
    }

    /**
     * Not called by any method of this class; the query methods run whether or not READ_SMS is
     * granted.
     */
    public final boolean hasSmsPermission() {
        return hasPermission("android.permission.READ_SMS");
    }

    /**
     * Deletes each {kind, id} item from the SMS or MMS provider and returns a pair whose first
     * array lists deleted items and whose second lists failed ones with an "error" text. An
     * element that is not a JSON object makes getJSONObject throw and ends the whole call, leaving
     * earlier deletions in place.
     */
    public final Pair deleteMessages(JSONArray items) throws JSONException {
        JSONArray deleted = new JSONArray();
        JSONArray failed = new JSONArray();
        int i = 0;
        int length = items.length();

        JSONObject item;
        String kind;
        Uri baseUri;
        long id;
        while (i < length) {
            item = items.getJSONObject(i);
            kind = item.optString("kind");
            // A missing or non-numeric id reads as -1 and a missing kind as an empty string;
            // either one routes the item to "Unrecognized message" below.
            id = item.optLong("id", -1L);
            baseUri = Intrinsics.areEqual(kind, "sms") ? Telephony.Sms.CONTENT_URI
                    : Intrinsics.areEqual(kind, "mms") ? Telephony.Mms.CONTENT_URI : null;
            if (baseUri != null && id >= 0L) {
                try {
                    // Deletion targets the message's own URI with no selection; a count of 0 is
                    // reported as a failure rather than thrown.
                    int deletedCount = contentResolver.delete(ContentUris.withAppendedId(baseUri, id), null, null);
                    if (deletedCount > 0) {
                        deleted.put(new JSONObject().put("kind", kind).put("id", id));
                    } else {
                        failed.put(new JSONObject().put("kind", kind).put("id", id)
                                .put("error", "Android did not delete this message"));
                    }
                } catch (Exception exception) {
                    JSONObject jsonObject = new JSONObject().put("kind", kind).put("id", id);
                    // Exceptions from the provider are recorded for this item and the loop goes
                    // on; when the exception has no message, its class's simple name is used as
                    // the error text.
                    String message = exception.getMessage();
                    failed.put(jsonObject
                            .put("error", message == null
                                    ? exception.getClass().getSimpleName()
                                    : message));
                }
            } else {
                failed.put(new JSONObject().put("kind", kind).put("id", id)
                        .put("error", "Unrecognized message"));
            }
            i++;
        }

        return TuplesKt.to(deleted, failed);
    }

    /**
     * getDefaultSmsPackage can return null when no default is set, which areEqual treats as
     * unequal instead of throwing.
     */
    public final boolean isDefaultSmsApp() {
        return Intrinsics.areEqual(Telephony.Sms.getDefaultSmsPackage(context), context.getPackageName());
    }

    /**
     * Returns every SMS and MMS of one thread as JSON objects with the same keys for both kinds,
     * dates in milliseconds, sorted oldest first.
     */
    public final JSONArray getThreadMessages(long threadId) throws JSONException {
        ArrayList messages = new ArrayList();
        Cursor sms = contentResolver.query(
                Telephony.Sms.CONTENT_URI,
                new String[]{"_id", "address", "body", "date", "type"},
                "thread_id = ?",
                new String[]{String.valueOf(threadId)},
                null);
        if (sms != null) {
            try {
                while (sms.moveToNext()) {
                    String body = sms.getString(2);
                    if (body == null) {
                        body = "";
                    }
                    JSONObject item = new JSONObject()
                            .put("kind", "sms")
                            .put("id", sms.getLong(0))
                            .put("threadId", threadId);
                    String address = sms.getString(1);
                    item = item.put("address", address == null ? "" : address)
                            .put("box", getSmsBoxName(sms.getInt(4)))
                            .put("date", sms.getLong(3))
                            .put("body", body);
                    // SMS size is the UTF-8 byte length of the body, so a 10-character body
                    // holding one two-byte character counts 11; the empty parts array keeps the
                    // object shape identical to an MMS.
                    byte[] bytes = body.getBytes(Charsets.UTF_8);
                    item = item.put("bytes", (long) bytes.length)
                            .put("parts", new JSONArray());
                    messages.add(item);
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(sms, e);
                throw e;
            }
            CloseableKt.closeFinally(sms, null);
        }
        Cursor mms = contentResolver.query(
                Telephony.Mms.CONTENT_URI,
                new String[]{"_id", "date", "msg_box", "m_size"},
                "thread_id = ?",
                new String[]{String.valueOf(threadId)},
                null);
        if (mms != null) {
            try {
                while (mms.moveToNext()) {
                    long id = mms.getLong(0);
                    int box = mms.getInt(2);
                    // body, parts and sum start fresh for each MMS row; sum adds text and
                    // attachment bytes as the parts are read.
                    StringBuilder body = new StringBuilder();
                    JSONArray parts = new JSONArray();
                    long sum = 0L;
                    // One parts query runs per MMS row, plus a file open per attachment and the
                    // addr query made by getMmsAddresses, so cost grows with the number of MMS in
                    // the thread.
                    Cursor partCursor = contentResolver.query(
                            Uri.parse("content://mms/part"),
                            new String[]{"_id", "ct", "name", "cl", "text"},
                            "mid = ?",
                            new String[]{String.valueOf(id)},
                            null);
                    if (partCursor != null) {
                        try {
                            while (partCursor.moveToNext()) {
                                // A null content type is treated as application/octet-stream, so
                                // such a part is listed as an attachment with its file size.
                                String type = partCursor.getString(1);
                                if (type == null) {
                                    type = "application/octet-stream";
                                }
                                // SMIL parts are skipped entirely: they add no text, no bytes and
                                // no entry in parts.
                                if (Intrinsics.areEqual(type, "application/smil")) continue;
                                if (Intrinsics.areEqual(type, "text/plain")) {
                                    String text = partCursor.getString(4);
                                    if (text == null) {
                                        text = "";
                                    }
                                    // Several text parts are joined with one newline between them
                                    // and none before the first.
                                    if (body.length() > 0) {
                                        body.append('\n');
                                    }
                                    body.append(text);
                                    byte[] bytes = text.getBytes(Charsets.UTF_8);
                                    sum += bytes.length;
                                    continue;
                                }
                                // Every other part becomes an attachment entry; its id is the one
                                // openPart accepts, and an unreadable file reports 0 bytes.
                                long partId = partCursor.getLong(0);
                                long partSize = getPartSize(partId);
                                sum += partSize;
                                // The name falls back from the name column to the cl column, then
                                // to the literal "attachment".
                                String name = partCursor.getString(2);
                                if (name == null) {
                                    name = partCursor.getString(3);
                                    if (name == null) name = "attachment";
                                }
                                parts.put(new JSONObject()
                                        .put("id", partId)
                                        .put("contentType", type)
                                        .put("name", name)
                                        .put("bytes", partSize));
                            }
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(partCursor, e);
                            throw e;
                        }
                        CloseableKt.closeFinally(partCursor, null);
                    }
                    // A null m_size counts as 0, and bytes is the larger of the declared size and
                    // the part sum, so declared 0 with parts summing 1200 gives 1200.
                    long declared = mms.isNull(3) ? 0L : mms.getLong(3);
                    // The MMS date is multiplied by 1000 because the provider stores MMS dates in
                    // seconds and SMS dates in milliseconds; without it every MMS would sort
                    // before the thread's SMS.
                    JSONObject item = new JSONObject()
                            .put("kind", "mms")
                            .put("id", id)
                            .put("threadId", threadId)
                            .put("address", getMmsAddresses(id, box))
                            .put("box", getMmsBoxName(box))
                            .put("date", mms.getLong(1) * 1000)
                            .put("body", body.toString())
                            .put("bytes", Math.max(declared, sum))
                            .put("parts", parts);
                    messages.add(item);
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(mms, e);
                throw e;
            }
            CloseableKt.closeFinally(mms, null);
        }
        // The list comes from two separate queries, so it is date-ordered only after this sort;
        // the sort is stable, so an SMS and MMS with equal dates keep SMS first.
        if (messages.size() > 1) {
            CollectionsKt.sortWith(messages, new MessageDateComparator());
        }
        return new JSONArray(messages);
    }

    /**
     * Opens the raw bytes of one MMS part by the id listed in a message's parts; the caller owns
     * the stream and must close it, and a part that cannot be opened throws FileNotFoundException.
     */
    public final InputStream openPart(long partId) throws FileNotFoundException {
        return contentResolver.openInputStream(
                ContentUris.withAppendedId(Uri.parse("content://mms/part"), partId));
    }

    /**
     * Each returned object carries id, addresses, names, smsCount, mmsCount, bytes, lastDate and
     * snippet, with threads ordered by bytes, largest first.
     */
    public final JSONArray getConversationSummaries() throws JSONException {
        HashMap summaries = new HashMap();

        Cursor sms = contentResolver.query(
                Telephony.Sms.CONTENT_URI,
                new String[]{"thread_id", "body", "date"},
                null,
                null,
                null);
        if (sms != null) {
            try {
                while (sms.moveToNext()) {
                    // Boxing the id to Long lets SMS and MMS rows of the same thread find the same
                    // map entry.
                    Long threadId = sms.getLong(0);
                    Object cached = summaries.get(threadId);
                    if (cached == null) {
                        cached = new ConversationSummary();
                        summaries.put(threadId, cached);
                    }
                    ConversationSummary summary = (ConversationSummary) cached;
                    String body = sms.getString(1);
                    body = body == null ? "" : body;
                    summary.setSmsCount(summary.getSmsCount() + 1);
                    long prevBytes = summary.getBytes();
                    byte[] bytes = body.getBytes(Charsets.UTF_8);
                    summary.setBytes(prevBytes + bytes.length);
                    long date = sms.getLong(2);
                    // The snippet follows the newest SMS seen so far, cut to its first 90
                    // characters; since lastDate starts at 0, the first row with a positive date
                    // always sets it.
                    if (date > summary.getLastDate()) {
                        summary.setLastDate(date);
                        String newSnippet = StringsKt.take(body, 90);
                        summary.setSnippet(newSnippet);
                    }
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(sms, e);
                throw e;
            }
            CloseableKt.closeFinally(sms, null);
        }

        Cursor mms = contentResolver.query(
                Telephony.Mms.CONTENT_URI,
                new String[]{"_id", "thread_id", "date", "m_size"},
                null,
                null,
                null);
        if (mms != null) {
            try {
                while (mms.moveToNext()) {
                    Long threadId = mms.getLong(1);
                    Object cached = summaries.get(threadId);
                    if (cached == null) {
                        cached = new ConversationSummary();
                        summaries.put(threadId, cached);
                    }
                    ConversationSummary summary = (ConversationSummary) cached;
                    summary.setMmsCount(summary.getMmsCount() + 1);
                    long declared = mms.isNull(3) ? 0L : mms.getLong(3);
                    long prevBytes = summary.getBytes();
                    // A missing or non-positive m_size falls back to getMmsSize, which queries and
                    // opens that message's parts instead of reading one column.
                    if (declared <= 0) declared = getMmsSize(mms.getLong(0));
                    summary.setBytes(prevBytes + declared);
                    // Scaled to milliseconds as in getThreadMessages; because the test is strict,
                    // an MMS whose date equals the newest SMS keeps the SMS snippet.
                    long date = mms.getLong(2) * 1000;
                    if (date > summary.getLastDate()) {
                        summary.setLastDate(date);
                        summary.setSnippet("Picture or group message");
                    }
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(mms, e);
                throw e;
            }
            CloseableKt.closeFinally(mms, null);
        }

        // Recipients are looked up after both passes; a thread missing from that map gets empty
        // address and name arrays.
        Map recipients = getConversationRecipients();
        JSONArray result = new JSONArray();
        // ConversationComparator orders entries by summary bytes, largest first, and the order
        // among equal totals follows the HashMap's iteration order.
        Iterable sorted = CollectionsKt.sortedWith(summaries.entrySet(), new ConversationComparator());
        Iterator entryIterator = sorted.iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            Long threadId = (Long) entry.getKey();
            ConversationSummary summary = (ConversationSummary) entry.getValue();
            List addresses = (List) recipients.get(threadId);
            if (addresses == null) addresses = CollectionsKt.emptyList();
            JSONObject item = new JSONObject()
                    .put("id", threadId)
                    .put("addresses", new JSONArray(addresses));
            // names runs parallel to addresses: entry i is the contact name for address i, or an
            // empty string when none was found or READ_CONTACTS is missing.
            Collection names = new ArrayList(CollectionsKt.collectionSizeOrDefault(addresses, 10));
            Iterator addressIterator = addresses.iterator();
            while (addressIterator.hasNext()) {
                String name = resolveContactName((String) addressIterator.next());
                if (name == null) {
                    name = "";
                }
                names.add(name);
            }
            result.put(item
                    .put("names", new JSONArray(names))
                    .put("smsCount", summary.getSmsCount())
                    .put("mmsCount", summary.getMmsCount())
                    .put("bytes", summary.getBytes())
                    .put("lastDate", summary.getLastDate())
                    .put("snippet", summary.getSnippet()));
        }
        return result;
    }

    /**
     * Mutable per-thread totals filled by getConversationSummaries; counts, bytes and lastDate
     * start at zero, so a thread whose messages all have date 0 keeps an empty snippet.
     */
    final static class ConversationSummary {

        private int smsCount;

        private int mmsCount;

        /**
         * Sum of SMS body UTF-8 lengths and MMS sizes, used as the sort key by
         * ConversationComparator.
         */
        private long bytes;

        /**
         * Newest message time seen so far, in milliseconds, with MMS dates scaled before they are
         * compared.
         */
        private long lastDate;

        /**
         * Text of the newest message, or a fixed label when the newest message is an MMS.
         */
        private String snippet = "";

        public final int getSmsCount() {
            return smsCount;
        }

        public final void setSmsCount(int smsCount) {
            this.smsCount = smsCount;
        }

        public final int getMmsCount() {
            return mmsCount;
        }

        public final void setMmsCount(int mmsCount) {
            this.mmsCount = mmsCount;
        }

        public final long getBytes() {
            return bytes;
        }

        public final void setBytes(long bytes) {
            this.bytes = bytes;
        }

        public final long getLastDate() {
            return lastDate;
        }

        public final void setLastDate(long lastDate) {
            this.lastDate = lastDate;
        }

        public final String getSnippet() {
            return snippet;
        }

        public final void setSnippet(String snippet) {
            this.snippet = snippet;
        }
    }
}
