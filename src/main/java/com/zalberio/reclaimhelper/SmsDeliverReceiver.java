/*
 * Stores each SMS delivered to this app as the default SMS app, since only that app receives
 * SMS_DELIVER and must write the message itself. Parts are grouped by sender, and each sender's
 * parts become one inbox row. Each stored message is counted and announced with a notification.
 */
package com.zalberio.reclaimhelper;

import app.cleanup.EventCounter;
import app.cleanup.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SmsDeliverReceiver extends BroadcastReceiver {
    private static final CharSequence messageBody(SmsMessage smsMessage) {
        String displayMessageBody = smsMessage.getDisplayMessageBody();
        // A part with no body text adds nothing to the joined message.
        return displayMessageBody == null ? "" : displayMessageBody;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "android.provider.Telephony.SMS_DELIVER")) {
            SmsMessage[] messagesFromIntent = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // A broadcast that yields no parts stores and announces nothing.
            if (messagesFromIntent == null || messagesFromIntent.length == 0) {
                return;
            }
            // A missing subscription extra yields -1, which keeps sub_id out of the stored row.
            int subscriptionId = intent.getIntExtra("subscription", -1);
            // Group the message parts by sender
            LinkedHashMap messagesByAddress = new LinkedHashMap();
            // The LinkedHashMap keeps senders in order of first appearance, so rows and
            // notifications follow that order.
            for (SmsMessage smsMessage : messagesFromIntent) {
                String displayOriginatingAddress = smsMessage.getDisplayOriginatingAddress();
                if (displayOriginatingAddress == null) {
                    displayOriginatingAddress = "";
                }
                // Parts without a sender address are grouped together under the empty key.
                Object group = messagesByAddress.get(displayOriginatingAddress);
                if (group == null) {
                    group = new ArrayList();
                    messagesByAddress.put(displayOriginatingAddress, group);
                }
                ((List) group).add(smsMessage);
            }
            for (Map.Entry entry : (Set<Map.Entry>) messagesByAddress.entrySet()) {
                String address = (String) entry.getKey();
                List messages = (List) entry.getValue();
                ContentValues contentValues = new ContentValues();
                contentValues.put("address", address);
                // Parts are joined in arrival order with no separator and no length limit (-1);
                // parts "Hel" and "lo" give the body "Hello".
                contentValues.put("body", CollectionsKt.joinToString(messages, "", "", "", -1, "...", part -> messageBody((SmsMessage) part)));
                contentValues.put("date", Long.valueOf(System.currentTimeMillis()));
                // The sent time comes from the group's first part, while date is the local time of
                // storing.
                contentValues.put("date_sent", Long.valueOf(((SmsMessage) CollectionsKt.first(messages)).getTimestampMillis()));
                // The message is stored unread and unseen so the usual messaging app flags it
                // later.
                contentValues.put("read", 0);
                contentValues.put("seen", 0);
                contentValues.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
                if (subscriptionId >= 0) {
                    contentValues.put("sub_id", Integer.valueOf(subscriptionId));
                }
                // Each sender gets one row, one count and one notification, so two senders in one
                // broadcast give two of each.
                context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, contentValues);
                EventCounter.INSTANCE.recordReceived(context);
                NotificationHelper.INSTANCE.showNotification(context, "New text from " + address, "Saved to your messages. You'll see it in your usual messaging app after Reclaim finishes.");
            }
        }
    }
}
