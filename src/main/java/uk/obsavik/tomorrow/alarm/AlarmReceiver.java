/*
 * Turns alarm broadcasts into notifications. The "request_type" extra on the incoming intent picks
 * either a daily planning reminder or a task-due reminder. The "id" extra serves both as the
 * PendingIntent request code and as the notification id. Tapping either notification opens
 * MainActivity.
 */
package uk.obsavik.tomorrow.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.activities.MainActivity;

public class AlarmReceiver extends BroadcastReceiver  {
    /**
     * Request code that BootReceiver uses for the daily reminder alarm.
     */
    public static final int DAILY_REQUEST_CODE = -1;
    /**
     * Values of the "request_type" extra; DAILY is also used when the extra is missing.
     */
    public static final int DAILY = 0;
    public static final int TASK = 1;
    private Intent mainIntent;

    @Override
    public void onReceive(Context context, Intent incomingIntent) {
        System.out.println("Received intent in alarm receiver");
        mainIntent = new Intent(context, MainActivity.class);
        int requestCode = incomingIntent.getIntExtra("id", 0);
        // Any other request type posts no notification.
        int requestType = incomingIntent.getIntExtra("request_type", DAILY);
        if(requestType == DAILY || requestType == TASK) {
            // FLAG_ONE_SHOT lets the tap intent be sent only once, and FLAG_IMMUTABLE stops its
            // extras from being filled in by whoever sends it.
            PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder nb;
            if(requestType == DAILY) {
                // On Android 8 and later the "DailyNotification" and "TaskReminder" channel ids
                // must already be registered, or the notification is not shown.
                nb = new NotificationCompat.Builder(context, "DailyNotification")
                        .setSmallIcon(R.mipmap.to)
                        .setContentTitle("Plan for Tomorrow")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("It's time to plan for a new day."))
                        .setContentText("It's time to plan for a new day.")
                        .setAutoCancel(true)
                        .setSound(defaultRingtoneUri)
                        .setContentIntent(pIntent);
            }
            else {
                // If the description extra is missing, the title becomes "Due: null".
                nb = new NotificationCompat.Builder(context, "TaskReminder")
                        .setSmallIcon(R.mipmap.to)
                        .setContentTitle("Due: " + incomingIntent.getStringExtra("description"))
                        .setContentText("This task is due now.")
                        .setAutoCancel(true)
                        .setSound(defaultRingtoneUri)
                        .setContentIntent(pIntent);
            }
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Because requestCode is the notification id, each id gets its own notification, and a
            // later alarm with the same id replaces the one already shown.
            nm.notify(requestCode, nb.build());
        }
    }

}
