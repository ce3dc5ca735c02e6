/*
 * Checks under Robolectric the options panel opened by the options button. The chosen text size
 * and colour reach the topic screen and last over a new start. The notification check box cancels
 * or schedules a daily alarm and leads to the system notification settings. The fired alarm posts
 * a notification whose intent opens MainActivity with its message.
 */
package com.sydezo.business;

import static com.sydezo.business.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts the background to ColorDrawable, so it suits only views whose background is a plain
     * colour; any other background fails the test with a ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void textSizeAndColourReachTheTopicAndStayAfterARestart() {
        MainActivity activity = start();
        click(activity, R.id.optionsFab);
        ((SeekBar) activity.findViewById(R.id.sizeSeekBar)).setProgress(18);
        assertEquals("26", ((TextView) activity.findViewById(R.id.sizeLabel)).getText().toString());
        click(activity, R.id.thirdColorView);
        // The expected colour is the third entry of color_names, matching the third colour view
        // that was tapped.
        int third = Color.parseColor(activity.getResources().getStringArray(R.array.color_names)[2]);
        assertEquals(third, background(activity.findViewById(R.id.rootLayout)));
        back(activity);
        TextView text = openTopic(activity, 0).getView().findViewById(R.id.tvText);
        assertEquals(26f, text.getTextSize(), 0.01);
        assertEquals(third, background(activity.findViewById(R.id.scrollView)));
        assertEquals(third, background(start().findViewById(R.id.rootLayout)));
    }

    @Test
    public void theCheckBoxSchedulesAndCancelsTheReminder() {
        MainActivity activity = start();
        click(activity, R.id.optionsFab);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The reminder is on at first, so the first click turns it off: no alarm, hidden options
        // and ShowNotify stored as false. The second click turns it on again with one alarm that
        // repeats every day.
        click(activity, R.id.showNotifyCheckBox);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.notifyOptionsContainer).getVisibility());
        assertFalse(PrefsUtil.getPrefBoolean(app, "ShowNotify", true));
        click(activity, R.id.showNotifyCheckBox);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
        assertTrue(activity.findViewById(R.id.notifyOptionsContainer).isShown());
        click(activity, R.id.detailsButton);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void theFiredReminderPostsANotificationThatOpensTheAppWithItsMessage() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.optionsFab);
        click(activity, R.id.showNotifyCheckBox);
        click(activity, R.id.showNotifyCheckBox);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Sending the scheduled alarm's PendingIntent acts as the alarm going off. The posted
        // notification's content intent is then launched and must show the notification text as a
        // dialog.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        launch(open);
        assertEquals(string(R.string.notification_text), dialogMessage());
    }
}
