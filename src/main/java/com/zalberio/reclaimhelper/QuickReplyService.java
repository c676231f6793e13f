/*
 * Sends the quick text replies the system requests through the respond-via-message action, such as
 * when a call is answered with a text. The start intent carries the text and a URI whose recipient
 * list is split, trimmed and stripped of empty entries. Each recipient then gets the text as a
 * multipart SMS, and a copy is written to the sent box. All work happens inside the start call,
 * and the service stops itself afterward.
 */
package com.zalberio.reclaimhelper;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsManager;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.StringsKt;

public final class QuickReplyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or any other action goes straight to the return, and the service still
            // stops.
            if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.RESPOND_VIA_MESSAGE")) {
                String message = intent.getStringExtra("android.intent.extra.TEXT");
                if (message == null) {
                    message = "";
                }
                Uri data = intent.getData();
                String schemeSpecificPart = data != null ? data.getSchemeSpecificPart() : null;
                // Recipients in the URI are separated by ',' or ';'
                Iterable parts = StringsKt.split(schemeSpecificPart == null ? "" : schemeSpecificPart, new char[]{',', ';'}, false, 0);
                ArrayList trimmedParts = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                Iterator iterator = parts.iterator();
                while (iterator.hasNext()) {
                    trimmedParts.add(StringsKt.trim((String) iterator.next()).toString());
                }
                ArrayList recipients = new ArrayList();
                for (Object part : trimmedParts) {
                    // Empty entries are dropped: "a; b;" splits into "a", " b" and "", trims to
                    // "a", "b" and "", and leaves the recipients a and b.
                    if (((String) part).length() > 0) {
                        recipients.add(part);
                    }
                }
                // A blank text sends nothing, even when recipients are present.
                if (!StringsKt.isBlank(message)) {
                    SmsManager smsManager = getSystemService(SmsManager.class);
                    Iterator recipientIterator = recipients.iterator();
                    while (recipientIterator.hasNext()) {
                        String recipient = (String) recipientIterator.next();
                        // divideMessage splits long text into SMS-sized parts, so it goes out as
                        // one multipart message.
                        smsManager.sendMultipartTextMessage(recipient, null, smsManager.divideMessage(message), null, null);
                        // While this app holds the SMS role it writes sent messages itself, and read
                        // is set so the message isn't flagged as unread.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("address", recipient);
                        contentValues.put("body", message);
                        contentValues.put("date", Long.valueOf(System.currentTimeMillis()));
                        contentValues.put("read", 1);
                        contentValues.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);
                        getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, contentValues);
                    }
                }
            }
            // The service is not restarted with a null intent after it is killed.
            return START_NOT_STICKY;
        } finally {
            // This runs even if sending throws. stopSelf with this startId only stops the service
            // if no later start has arrived.
            stopSelf(startId);
        }
    }
}
