/*
 * Checks the helpers in Common and the SQLite wrappers SQLBookMark and SQLHistory, all against the
 * Robolectric application. The helpers cover the bearing of a joystick offset, the point a
 * distance away on a bearing, and case-insensitive colouring of matches. The private helpers turn
 * items, cursors and spans into plain lists, so each rule is checked by one equality assert.
 */
package com.peldevo.gps;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.peldevo.gps.common.Common;
import com.peldevo.gps.database.SQLBookMark;
import com.peldevo.gps.database.SQLHistory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the joystick, the bookmark list and the history rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bearingOfStickOffset() {
        // The y axis points down as on screen, so (0, -50) is straight up with bearing 0 and (50,
        // 0) is right with bearing 90.
        assertEquals(0, Common.getBearing(0, -50));
        assertEquals(90, Common.getBearing(50, 0));
        assertEquals(180, Common.getBearing(0, 50));
        assertEquals(270, Common.getBearing(-50, 0));
        assertEquals(315, Common.getBearing(-50, -50));
        // The angle here is about -0.95 degrees; wrapped into 0..360 that is about 359.05,
        // expected as the integer 359.
        assertEquals(359, Common.getBearing(-1, -60)); // just left of up: 359, not -1
    }

    @Test
    public void destinationLiesKmAwayOnBearing() {
        LatLng north = Common.getDestinationPoint(37.5, 127.0, 0, 1f);
        // A 1 km step north on a 6371 km sphere is 1 / 6371 rad, which is 0.008993 degrees of
        // latitude, while the longitude must not move at all.
        assertEquals(37.5 + 0.008993, north.latitude, 1e-6);
        assertEquals(127.0, north.longitude, 1e-9);
        // For 90 and 225 degrees the result is checked in reverse: the haversine distance back to
        // the start and the initial bearing from the start must match within 1e-6, so any
        // flat-earth approximation fails.
        for (int bearing : new int[] {90, 225}) {
            LatLng p = Common.getDestinationPoint(60.0, 10.0, bearing, 2.5f);
            double f1 = Math.toRadians(60.0), f2 = Math.toRadians(p.latitude), dl = Math.toRadians(p.longitude - 10.0);
            double a = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
            assertEquals(2.5, 2 * 6371.0 * Math.asin(Math.sqrt(a)), 1e-6); // haversine
            double start = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
                    Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
            // atan2 yields -180..180, so 225 comes back as -135; adding 360 and taking the
            // remainder maps it to 225.
            assertEquals(bearing, (start + 360) % 360, 1e-6);
        }
    }

    @Test
    public void colorsEveryMatchIgnoringCase() {
        TextView view = new TextView(app);
        view.setText("Seoul Tower, seoul");
        Common.setTextViewColorPartial(view, "SEOUL", Color.RED);
        // "Seoul" spans 0-5 and "seoul" spans 13-18, so the search must match regardless of case
        // and mark every occurrence, not only the first.
        assertColored(view, "Seoul Tower, seoul", 0, 5, 13, 18);
        // Lower-casing this text makes it one char longer. The expected spans 6-10 and 12-16 are
        // offsets in the original text; offsets found in the lower-cased copy would come out at
        // 7-11 and 13-17.
        view.setText("İzmir Park, park"); // 'İ' lower-cases to two chars
        Common.setTextViewColorPartial(view, "park", Color.RED);
        assertColored(view, "İzmir Park, park", 6, 10, 12, 16);
    }

    @Test
    public void bookmarkSearchMatchesTitleOrSnippet() {
        SQLBookMark db = new SQLBookMark(app);
        db.insert(mark("N Seoul Tower", "Yongsan"));
        db.insert(mark("Han River", "near the tower"));
        db.insert(mark("Busan Port", "Jung-gu"));
        // "TOWER" matches the first row by its title and the second by its snippet. The rows come
        // back in insertion order and Busan Port is left out.
        assertEquals(asList("N Seoul Tower", "Han River"), titles(db.search("TOWER")));
        assertEquals(asList("Busan Port"), titles(db.search("jung")));
    }

    @Test
    public void bookmarkExportImportRoundTrip() {
        SQLBookMark db = new SQLBookMark(app);
        db.insert(mark("Han River", "Mapo"));
        db.insert(mark("Busan Port", "Jung-gu"));
        List<SQLBookMark.Item> exported = db.Export();
        // mark derives lat and lng from the title, so a row whose columns got mixed up or shifted
        // would show in this comparison.
        List<List<String>> rows = asList(asList("Han River", "Mapo", "lat Han River", "lng Han River"),
                asList("Busan Port", "Jung-gu", "lat Busan Port", "lng Busan Port"));
        assertEquals(rows, fields(exported));
        // Deleting all rows is expected to return true, and a second delete on the now empty table
        // to return false.
        assertTrue(db.delete());
        assertFalse(db.delete());
        // Import is expected to return the number of rows written, here 2, and a fresh export must
        // match the first one row for row.
        assertEquals(2, db.Import(exported));
        assertEquals(rows, fields(db.Export()));
    }

    @Test
    public void bookmarkUpdateRenamesAndDeleteRemovesOnlyThatRow() {
        SQLBookMark db = new SQLBookMark(app);
        db.insert(mark("Han River", "Mapo"));
        db.insert(mark("Busan Port", "Jung-gu"));
        List<SQLBookMark.Item> rows = db.Export();
        // The title change is saved, but the snippet edit is not: the expected row keeps
        // "Jung-gu".
        rows.get(1).title = "Busan Harbour";
        rows.get(1).snippet = "ignored";
        assertTrue(db.update(rows.get(1)));
        // Deleting the exported first item must remove only Han River and leave the renamed row.
        assertTrue(db.delete(rows.get(0)));
        assertEquals(asList(asList("Busan Harbour", "Jung-gu", "lat Busan Port", "lng Busan Port")), fields(db.Export()));
    }

    @Test
    public void historyDeleteKeepsTheNewestRows() {
        SQLHistory db = new SQLHistory(app);
        for (int i = 1; i <= 5; i++) {
            SQLHistory.Item item = new SQLHistory.Item();
            item.title = "p" + i;
            item.snippet = item.lat = item.lng = "0";
            db.insert(item);
        }
        // With five rows, keeping the newest five removes nothing, yet the call still returns
        // true.
        assertTrue(db.delete(5)); // past the end: nothing removed
        // select lists the newest insert first.
        assertEquals(asList("p5", "p4", "p3", "p2", "p1"), titles(db.select()));
        // Keeping the newest three drops p1 and p2.
        db.delete(3);
        assertEquals(asList("p5", "p4", "p3"), titles(db.select()));
    }

    private static SQLBookMark.Item mark(String title, String snippet) {
        SQLBookMark.Item item = new SQLBookMark.Item();
        item.title = title;
        item.snippet = snippet;
        item.lat = "lat " + title;
        item.lng = "lng " + title;
        return item;
    }

    private static List<List<String>> fields(List<SQLBookMark.Item> items) {
        List<List<String>> rows = new ArrayList<>();
        for (SQLBookMark.Item item : items) {
            rows.add(asList(item.title, item.snippet, item.lat, item.lng));
        }
        return rows;
    }

    private static List<String> titles(Cursor cursor) {
        List<String> titles = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext both advances it and ends the loop
        // after the last row; the cursor is closed once all titles are read.
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
        cursor.close();
        return titles;
    }

    private static void assertColored(TextView view, String text, int... startEnd) {
        Spanned span = (Spanned) view.getText();
        assertEquals(text, span.toString());
        ForegroundColorSpan[] spans = span.getSpans(0, span.length(), ForegroundColorSpan.class);
        // startEnd holds start/end pairs, so its half length is the expected span count. The loop
        // assumes getSpans returns the spans in the same order as the pairs are listed.
        assertEquals(startEnd.length / 2, spans.length);
        for (int i = 0; i < spans.length; i++) {
            assertEquals(Color.RED, spans[i].getForegroundColor());
            assertEquals(asList(startEnd[2 * i], startEnd[2 * i + 1]), asList(span.getSpanStart(spans[i]), span.getSpanEnd(spans[i])));
        }
    }
}
