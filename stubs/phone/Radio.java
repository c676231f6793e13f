package phone;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the phone's radio: SmsManager gets the SIM's subscription, so that it divides and
 * sends texts (each send is kept in sent, as "to: text"), and incoming texts arrive as the
 * network delivers them, a 3GPP SMS-DELIVER PDU in GSM 7-bit.
 */
@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {
    /** The SIM's subscription. */
    static final int SUBSCRIPTION = 1;
    public static final List<String> sent = new ArrayList<>();

    @Resetter
    public static void reset() {
        ShadowSmsManager.reset();
        sent.clear();
    }

    @Implementation
    protected int getSubscriptionId() {
        return SUBSCRIPTION;
    }

    @Override
    @Implementation
    protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
        sent.add(destinationAddress + ": " + String.join("", parts));
    }

    /** The SMS_DELIVER broadcast of a text from the sender, as the network delivers it now. */
    public static Intent deliver(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.replaceAll("\\D", "").length());
        pdu.writeBytes(PhoneNumberUtils.numberToCalledPartyBCD(from));
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        for (int value : new int[] {now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(),
                now.getHour(), now.getMinute(), now.getSecond(), 0}) {
            pdu.write((value % 10) << 4 | value / 10);
        }
        pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(text)); // length in septets, then the text
        return new Intent("android.provider.Telephony.SMS_DELIVER")
                .putExtra("pdus", new Object[] {pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }
}
