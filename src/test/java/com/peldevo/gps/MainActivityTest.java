/*
 * Builds MainActivity from a fresh shared state and inserts bookmarks straight into SQLBookMark.
 * It then drives the action-bar tabs, the ViewPager, the SearchView and the left drawer. Each test
 * checks that these reach the right page, list row count or started intent, and each check comes
 * after the main looper has been idled so posted work has run.
 */
package com.peldevo.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.peldevo.gps.database.SQLBookMark;
import com.peldevo.gps.fragments.BookMarkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        pager = activity.findViewById(R.id.pager);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bookmark(String title, String snippet) {
        SQLBookMark.Item item = new SQLBookMark.Item();
        item.title = title;
        item.snippet = snippet;
        item.lat = "37.5";
        item.lng = "127.0";
        new SQLBookMark(activity).insert(item);
    }

    private ListView bookmarkList() {
        // The bookmark page's rows live under the standard list id inside BookMarkFragment's view.
        return activity.getFragment(BookMarkFragment.class).getView().findViewById(android.R.id.list);
    }

    @Test
    public void tabsAndSwipeKeepPagerAndPagesInStep() {
        bookmark("Home", "Seoul");

        // The bookmark page reloads its rows when a tab brings it in.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        idle();
        // Selecting tab 1 moves the pager to page 1, and the list already holds the row inserted
        // after the activity started.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, bookmarkList().getAdapter().getCount());

        // A swipe back selects the map tab.
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());

        activity.setTabChange(BookMarkFragment.class);
        // setTabChange, given a fragment class, moves both the pager and the selected tab before
        // any idle.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void searchViewFiltersTheBookmarkPage() throws Exception {
        bookmark("Home", "Seoul Station");
        bookmark("Office", "Gangnam");
        bookmark("Gym", "Near the station");
        activity.setTabChange(BookMarkFragment.class);
        idle();

        // The action bar's SearchView is fetched from the activity by name, through Statics.get.
        SearchView searchView = Statics.get(activity, "mSearchView");
        // "STATION" matches the snippets "Seoul Station" and "Near the station" but not "Gangnam",
        // so the filter ignores case and searches snippets; passing false sets the text without
        // submitting.
        searchView.setQuery("STATION", false);
        idle();
        assertEquals(2, bookmarkList().getAdapter().getCount());

        // The map page takes no filter, and the bookmark page drops its own when it comes back.
        activity.setTabChange(com.peldevo.gps.fragments.MapFragment.class);
        activity.setTabChange(BookMarkFragment.class);
        idle();
        // After a switch to the map page and back, all three rows show again.
        assertEquals(3, bookmarkList().getAdapter().getCount());
    }

    @Test
    public void drawerRowsOpenHistorySettingsAndMail() {
        ListView drawer = activity.findViewById(R.id.left_drawer);

        // Row 0 is history: with none recorded it shows the not-found message, and the pager stays
        // on the map page.
        drawer.performItemClick(null, 0, 0);
        idle();
        assertEquals(0, pager.getCurrentItem());
        AlertDialog none = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.history_not_found_message),
                shadowOf(none).getMessage().toString());

        // Row 1 starts ConfigActivity, and row 2 starts a mailto SENDTO intent.
        drawer.performItemClick(null, 1, 1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), settings.getComponent().getClassName());

        drawer.performItemClick(null, 2, 2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:support@mail.example"));
    }
}
