/*
 * Checks under Robolectric what MainActivity does on start: the app title, the three main buttons,
 * the light background and no dialog; a "message" extra shown as a dialog; and the reminder alarm
 * set on the first start only. Steps go through AppDriver's static helpers, and results are read
 * from views or Robolectric shadows.
 */
package com.sydezo.business;

import static com.sydezo.business.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = start();
        assertEquals(string(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        for (int id : new int[]{R.id.categoriesButton, R.id.lastTopicButton, R.id.favoritesButton}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(Color.parseColor("#FAFAFA"),
                ((ColorDrawable) activity.findViewById(R.id.rootLayout).getBackground()).getColor());
        assertNull(dialogMessage());
    }

    @Test
    public void theMessageExtraIsShown() {
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("message", "Hello"));
        assertEquals("Hello", dialogMessage());
    }

    @Test
    public void theFirstOpenReenablesNotificationsOnlyOnce() {
        // With ShowNotify stored as true, the first start must schedule exactly one alarm. Once
        // that alarm is cancelled, a second start must schedule none, so the alarm is set only on
        // the first open.
        PrefsUtil.setPrefBoolean(RuntimeEnvironment.getApplication(), "ShowNotify", true);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        start();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        start();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
