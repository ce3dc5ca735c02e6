/*
 * Checks under Robolectric the favourites. Topics starred from their screen are listed in starring
 * order, and Next in a favourite walks only the favourites. Starring again removes a row, even
 * after a pause has saved the star. With no favourites, the button shows a message instead of a
 * list. The two helpers repeat the common steps and leave the activity on the main screen or on
 * the list.
 */
package com.sydezo.business;

import static com.sydezo.business.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** Opens the topic from Categories, taps its star and goes back to the main screen. */
    private static void toggleStar(MainActivity activity, int position) {
        openTopic(activity, position);
        shadowOf(activity).clickMenuItem(R.id.item_favorite);
        // Two backs are needed: one from the topic to the Categories list and one from the list to
        // the main screen, where the next helper call expects to begin.
        back(activity);
        back(activity);
    }

    /**
     * Needs the main screen showing and at least one favourite. With none, a message is shown
     * instead and no list fragment is added, as the last test checks.
     */
    private static ListView favourites(MainActivity activity) {
        click(activity, R.id.favoritesButton);
        return activity.findViewById(R.id.listView);
    }

    @Test
    public void starredTopicsAreListedAndNextWalksThem() throws Exception {
        MainActivity activity = start();
        toggleStar(activity, 2);
        toggleStar(activity, 5);
        ListView list = favourites(activity);
        String[] titles = activity.getResources().getStringArray(R.array.titles_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(titles[2], list.getAdapter().getItem(0));
        assertEquals(titles[5], list.getAdapter().getItem(1));
        // Row 0 is topic 2, so its Next button carries topic 5's title and opens it. On topic 5,
        // the last favourite, Next is hidden.
        tapRow(activity, 0);
        Fragment topic = topic(activity);
        assertEquals(asset("topics/2.txt"), text(topic, R.id.tvText));
        assertEquals(titles[5], text(topic, R.id.btnNext));
        topic.getView().findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(asset("topics/5.txt"), text(topic(activity), R.id.tvText));
        assertFalse(topic(activity).getView().findViewById(R.id.btnNext).isShown());
    }

    @Test
    public void unstarringRemovesTheRow() {
        MainActivity activity = start();
        toggleStar(activity, 2);
        toggleStar(activity, 5);
        toggleStar(activity, 5);
        ListView list = favourites(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getResources().getStringArray(R.array.titles_list)[2], list.getAdapter().getItem(0));
    }

    @Test
    public void unstarringAfterAPauseThatSavedTheStarRemovesIt() {
        ActivityController<MainActivity> controller = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity activity = controller.get();
        openTopic(activity, 2);
        shadowOf(activity).clickMenuItem(R.id.item_favorite);
        controller.pause().resume();
        shadowOf(activity).clickMenuItem(R.id.item_favorite);
        back(activity);
        back(activity);
        click(activity, R.id.favoritesButton);
        assertEquals(string(R.string.no_favorites), dialogMessage());
    }

    @Test
    public void withNoFavouritesTheButtonSaysSo() {
        MainActivity activity = start();
        click(activity, R.id.favoritesButton);
        assertEquals(string(R.string.no_favorites), dialogMessage());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TitlesListFragment"));
    }
}
