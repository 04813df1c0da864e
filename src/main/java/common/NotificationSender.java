/*
 * Builds and posts one notification from today's names, the given contacts and the ringtone
 * setting. On API 26+ it registers the channel first, and tapping the notification opens
 * MainActivity.
 */
package common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.zalronex.asuma.namedays.Contact;
import org.zalronex.asuma.namedays.MainActivity;
import org.zalronex.asuma.namedays.NamedaysRepository;
import org.zalronex.asuma.namedays.NotificationReceiver;
import org.zalronex.asuma.namedays.R;

import java.util.ArrayList;

/**
 * Posts the name-day notification: today's names, then the matched contacts' names if any. Its
 * action sends a broadcast to NotificationReceiver, which opens the congratulation screen.
 */
public class NotificationSender {
    private static final String CHANNEL = "namedays";
    private final Context context;

    public NotificationSender(Context context) {
        this.context = context;
    }

    public void send(ArrayList<Contact> contacts) {
        String names = new NamedaysRepository(context).getTodayNames(1);
        // Display names are joined with ", ", so two contacts give "A, B"; a null or empty list
        // leaves the text empty.
        String contactNames = "";
        if (contacts != null)
            for (Contact contact : contacts)
                contactNames += (contactNames.isEmpty() ? "" : ", ") + contact.displayName;
        String ringtone = new AppPrefs(context).getPreferences().getString("notification_message_ringtone", "");
        // An empty setting yields a null sound, so neither the channel nor the builder plays one.
        Uri sound = ringtone.isEmpty() ? null : Uri.parse(ringtone);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and re-creating one with the same id keeps the sound it
        // was first made with, so a later ringtone change here doesn't reach the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, null);
            manager.createNotificationChannel(channel);
        }
        // Both use request code 0; an activity PendingIntent and a broadcast PendingIntent are
        // kept apart by kind, so neither replaces the other.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        PendingIntent congratulate = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.namedays_w)
                .setContentTitle(context.getString(R.string.notification_title) + " " + names)
                .setContentText(contactNames)
                .setSound(sound)
                .setContentIntent(open)
                .setAutoCancel(true)
                .addAction(0, context.getString(R.string.action_send_congratulation), congratulate);
        // The fixed id 1 makes each new notification replace the previous one instead of stacking
        // up.
        manager.notify(1, builder.build());
    }
}
