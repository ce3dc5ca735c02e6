/*
 * Schedules, cancels and delivers a daily reminder. enable and disable set or cancel a repeating
 * alarm on the same broadcast PendingIntent. When the alarm fires, the nested Receiver ensures the
 * channel exists and posts one notification whose tap starts MainActivity. The disabled flag lives
 * only in a static field, so it starts false in each new process. isAvailable and openSettings
 * lead the user to the system's per-app notification screen.
 */
package com.sydezo.business.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.sydezo.business.MainActivity;
import com.sydezo.business.R;

/**
 * The app's daily reminder: an alarm whose receiver posts a notification that opens MainActivity
 * with the reminder as its "message" extra.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "daily";
    private static final int NOTIFICATION_ID = 1;
    /** Set by disable and cleared by enable: whether the reminder was last switched off. */
    private static boolean disabled = false;

    public static void enable(Context context) {
        disabled = false;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms go by wall-clock time and do not wake the device. The first fires a day after
        // enabling, then about daily, and the system may shift them to batch alarms. Calling
        // enable again replaces the earlier alarm, because the PendingIntent is the same.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent(context));
    }

    public static void disable(Context context) {
        disabled = true;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel finds the alarm set by enable because alarmIntent builds an equal PendingIntent.
        alarmManager.cancel(alarmIntent(context));
    }

    public static boolean isDisabled() {
        return disabled;
    }

    /** Whether the system has a notification settings screen for the app. */
    public static boolean isAvailable() {
        // ACTION_APP_NOTIFICATION_SETTINGS, which openSettings fires, exists from API 26 (O).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    private static PendingIntent alarmIntent(Context context) {
        // Request code 0 and an intent for Receiver make every call return the same PendingIntent.
        // Recent Android versions reject a PendingIntent that gives no mutability flag, hence
        // FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, Receiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts the reminder when the alarm fires. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = context.getString(R.string.notification_text);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from API 26. Creating a channel whose id already exists does not
            // recreate it, so running this on every alarm just ensures the channel is there before
            // notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.show_notifications), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // NEW_TASK is needed to start an activity from a receiver. SINGLE_TOP reuses a
            // MainActivity already on top, which then receives the intent with its message extra.
            Intent open = new Intent(context, MainActivity.class).putExtra("message", text)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // UPDATE_CURRENT writes the latest extras into an existing matching PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The fixed NOTIFICATION_ID makes each reminder replace the previous one, and
            // auto-cancel removes it once it is tapped.
            manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build());
        }
    }
}
