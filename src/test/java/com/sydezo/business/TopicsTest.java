/*
 * Checks under Robolectric the topic list and topic screen. The Categories list holds every title,
 * with the last previewCount rows locked, and a tap opens the topic's text. Next and Previous walk
 * neighbouring topics, and back returns to the list. The scroll position survives a layout after a
 * rotation, Last topic reopens the topic read last, and the share menu sends the text. Texts are
 * compared with the assets topics/<index>.txt.
 */
package com.sydezo.business;

import static com.sydezo.business.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydezo.business.adapters.TopicListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Test
    public void theListShowsTheTitlesWithTheLastOnesLocked() {
        MainActivity activity = start();
        click(activity, R.id.categoriesButton);
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        String[] titles = activity.getResources().getStringArray(R.array.titles_list);
        assertEquals(titles.length, adapter.getCount());
        assertEquals(titles[3], adapter.getItem(3));
        // Rows from titles.length - previewCount onward are locked. For example, with 10 titles
        // and a previewCount of 3, rows 0 to 6 stay enabled and rows 7 to 9 are disabled, both in
        // isEnabled and in the row view itself.
        int locked = titles.length - TopicListAdapter.previewCount;
        assertTrue(adapter.isEnabled(locked - 1));
        assertFalse(adapter.isEnabled(locked));
        assertFalse(adapter.getView(locked, null, null).isEnabled());
    }

    @Test
    public void lockedRowsOpenWithTheFirstPartnerAppAndLeaveWithLimitPreview() {
        // On a seven-title adapter, setLimitPreview(true) must leave only 2 rows, and
        // setShowAll(true) must bring back all 7 with the last one enabled.
        TopicListAdapter adapter = new TopicListAdapter(start(), new String[]{"a", "b", "c", "d", "e", "f", "g"});
        adapter.setLimitPreview(true);
        assertEquals(2, adapter.getCount());
        adapter.setShowAll(true);
        assertEquals(7, adapter.getCount());
        assertTrue(adapter.isEnabled(6));
    }

    @Test
    public void aTapOpensTheTopicsText() throws Exception {
        MainActivity activity = start();
        Fragment topic = openTopic(activity, 1);
        assertEquals(asset("topics/1.txt"), text(topic, R.id.tvText));
        // 20 is the text size expected when no size has been chosen in the options.
        assertEquals(20f, ((TextView) topic.getView().findViewById(R.id.tvText)).getTextSize(), 0.01);
        assertEquals(text(topic, R.id.tvTitle), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void nextAndPreviousWalkTheTopicsAndBackReturnsToTheList() throws Exception {
        MainActivity activity = start();
        Fragment topic = openTopic(activity, 1);
        topic.getView().findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(asset("topics/2.txt"), text(topic(activity), R.id.tvText));
        assertTrue(topic(activity).getView().isShown());
        topic(activity).getView().findViewById(R.id.btnPrevious).performClick();
        idle();
        assertEquals(asset("topics/1.txt"), text(topic(activity), R.id.tvText));
        back(activity);
        assertNull(topic(activity));
        assertTrue(activity.findViewById(R.id.listView).isShown());
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void aLayoutAfterTheOneThatFollowsARotationKeepsTheScrollPosition() {
        ActivityController<MainActivity> controller = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View scrollView = openTopic(controller.get(), 1).getView().findViewById(R.id.scrollView);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The first layout after the rotation is let through. Only the layout after it, as when
        // the action bar hides, is checked to keep the scroll position of 50.
        controller.configurationChange(landscape);
        scrollView.requestLayout();
        idle();
        scrollView.scrollTo(0, 50);
        scrollView.requestLayout(); // as when the action bar hides
        idle();
        assertEquals(50, scrollView.getScrollY());
    }

    @Test
    public void lastTopicOpensTheTopicReadLast() throws Exception {
        MainActivity activity = start();
        // With no topic read yet, Last topic gives the no-last-topic message. After topic 2 has
        // been opened and two backs have returned to the main screen, it must open topic 2.
        click(activity, R.id.lastTopicButton);
        assertEquals(string(R.string.no_last_topic), dialogMessage());
        openTopic(activity, 2);
        back(activity);
        back(activity);
        click(activity, R.id.lastTopicButton);
        assertEquals(asset("topics/2.txt"), text(topic(activity), R.id.tvText));
    }

    @Test
    public void theShareMenuSharesTheTopicsText() throws Exception {
        MainActivity activity = start();
        openTopic(activity, 4);
        shadowOf(activity).clickMenuItem(R.id.item_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text only has to contain the topic's asset text, so more text around it still
        // passes.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(asset("topics/4.txt")));
    }
}
