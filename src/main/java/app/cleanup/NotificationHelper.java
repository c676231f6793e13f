package app.cleanup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts a notification on the "messages" channel.
 */
public final class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();

    private static final String CHANNEL_ID = "messages";

    private NotificationHelper() {}

    public void showNotification(Context context, String title, String text) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists adds no second channel, so this can run on
        // every post.
        nm.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, "Messages during cleanup", NotificationManager.IMPORTANCE_DEFAULT));

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(text)
                // BigTextStyle, so the whole line shows instead of being cut off at
                // what fits on the notification-shade.
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .build();
        // The id is the clock in milliseconds modulo Integer.MAX_VALUE, which keeps it a
        // non-negative int. Two posts within the same millisecond share an id, and the later one
        // replaces the earlier.
        try {
            // A fresh id each time keeps it from replacing whatever was posted before.
            nm.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), notification);
        } catch (SecurityException e) {
            // Posting can be refused when notifications are not permitted; ignored.
        }
    }

}
