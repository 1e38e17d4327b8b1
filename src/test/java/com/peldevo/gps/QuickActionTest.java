/*
 * Tests the bookmark popup by adding a 40 px anchor to ConfigActivity's content and showing a
 * QuickAction with n rows against it. It then reads the private PopupWindow back to check where
 * the popup sits, which rows and icons it has, and what a tap does. The popup's placement is
 * checked by comparing on-screen rectangles of the anchor, the popup content and its arrows. Taps
 * reach the test through the clicks list, which the item listener fills with "position:id"
 * strings.
 */
package com.peldevo.gps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldevo.gps.quickaction.ActionItem;
import com.peldevo.gps.quickaction.QuickAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The popup menu the bookmark list opens on a row. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test and needs no clearing.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears each listed singleton's _instance field and both services' IS_SHOW flags, so an
        // object built for an earlier test's application is not reused here.
        Statics.reset();
        activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    /** A 40 px anchor at the top left or bottom left of the activity's content. */
    private View anchor(int gravity) {
        View v = new View(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content))
                .addView(v, new FrameLayout.LayoutParams(40, 40, gravity));
        // Runs the pending layout pass, so the anchor has its 40x40 size and a screen position
        // before the popup measures itself against it.
        shadowOf(getMainLooper()).idle();
        return v;
    }

    /** Shows n items, item i with id 10 + i and, but for the first, an icon. */
    private PopupWindow show(int n, View anchor) throws Exception {
        QuickAction qa = new QuickAction(activity);
        for (int i = 0; i < n; i++) {
            ActionItem item = new ActionItem(10 + i, "Item " + i);
            // Leaving item 0 without an icon lets the first test check both the shown and the
            // hidden icon state.
            if (i > 0) item.setIcon(activity.getDrawable(R.drawable.ic_edit_s));
            qa.addActionItem(item);
        }
        // For the third row this records "2:12": position 2 and id 10 + 2.
        qa.setOnActionItemClickListener((source, pos, id) -> clicks.add(pos + ":" + id));
        qa.show(anchor);
        // Lets anything the show call posted run, so the popup is laid out before its window is
        // read.
        shadowOf(getMainLooper()).idle();
        // Depends on QuickAction keeping its window in a field named mWindow; renaming that field
        // breaks every test here.
        return Statics.get(qa, "mWindow");
    }

    /**
     * Uses screen coordinates rather than getLeft/getTop, because the popup lives in its own
     * window and only screen positions compare across windows.
     */
    private static Rect onScreen(View v) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        return new Rect(l[0], l[1], l[0] + v.getWidth(), l[1] + v.getHeight());
    }

    @Test
    public void opensBelowAnchorAndTapOnRowReportsItAndCloses() throws Exception {
        View anchor = anchor(Gravity.TOP);
        PopupWindow w = show(4, anchor);
        View content = w.getContentView();
        assertTrue(w.isShowing());
        // The popup's content must start exactly at the anchor's bottom edge, with no gap.
        assertEquals(onScreen(anchor).bottom, onScreen(content).top);
        // The up arrow's centre must line up with the anchor's centre, 20 px in from the left edge
        // for this 40 px anchor.
        assertEquals(onScreen(anchor).centerX(), onScreen(content.findViewById(R.id.arrow_up)).centerX());

        ViewGroup rows = content.findViewById(R.id.tracks);
        assertEquals(4, rows.getChildCount());
        View row = rows.getChildAt(2);
        assertEquals("Item 2", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_icon).getVisibility());

        // Clicking the third row must report position 2 with id 12 and must also dismiss the
        // window.
        row.performClick();
        assertEquals(List.of("2:12"), clicks);
        assertFalse(w.isShowing());
    }

    @Test
    public void opensAboveAnchorWithNoRoomBelow() throws Exception {
        View anchor = anchor(Gravity.BOTTOM);
        View content = show(4, anchor).getContentView();
        // With the anchor at the bottom there is no room below, so the popup's bottom edge meets
        // the anchor's top and only the down arrow shows.
        assertEquals(onScreen(anchor).top, onScreen(content).bottom);
        assertEquals(View.VISIBLE, content.findViewById(R.id.arrow_down).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.arrow_up).getVisibility());
    }

    @Test
    public void listTallerThanTheRoomIsCutAtTheScreenEdge() throws Exception {
        View anchor = anchor(Gravity.TOP);
        // Twelve rows are taller than the space below a top anchor. The popup still opens below
        // and is cut at the bottom of the visible display frame rather than flipping above.
        View content = show(12, anchor).getContentView();
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        assertEquals(onScreen(anchor).bottom, onScreen(content).top);
        assertEquals(frame.bottom, onScreen(content).bottom);
    }
}
