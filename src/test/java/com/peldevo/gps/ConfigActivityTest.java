/*
 * Drives ConfigActivity's preference screen as a user would. It opens list preferences and picks
 * entries, and it clicks the bookmark export, delete, import and share rows. Results are read back
 * from the dialogs Robolectric records, from Settings, and from a SQLBookMark on the same
 * database. setUp resets shared state and builds a fresh activity before each test. The helpers
 * idle the main looper after each click, so dialogs and posted work exist before they are
 * inspected.
 */
package com.peldevo.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.peldevo.gps.database.SQLBookMark;
import com.peldevo.gps.shared.Settings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen: its four lists and the bookmark backup rows. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    private ConfigActivity activity;
    private PreferenceFragmentCompat screen;
    /**
     * Used to seed rows and to read them all back through Export.
     */
    private SQLBookMark marks;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // The settings fragment is found by its container id; every findPreference below goes
        // through it.
        screen = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.config);
        marks = new SQLBookMark(activity);
    }

    @Test
    public void listsTakeEffectAtOnceAndAfterRestart() throws Exception {
        Settings now = Settings.getInstance(activity);
        assertEquals(List.of(1000, 1000, 10, 20), values(now));   // the defaults
        choose(R.string.key_mock_update_time, "2 s");
        choose(R.string.key_service_duration, "0.5 s");
        choose(R.string.key_joystick_distance, "50 m");
        choose(R.string.key_history_count, "100");
        // "2 s" becomes 2000 and "0.5 s" becomes 500, so the time lists hold milliseconds, and the
        // same Settings object sees each choice without being fetched again.
        assertEquals(List.of(2000, 500, 50, 100), values(now));
        // After the reset, getInstance builds a new Settings, so equal values here show the
        // choices were stored and not just held in memory.
        Statics.reset();
        assertEquals(List.of(2000, 500, 50, 100), values(Settings.getInstance(activity)));
    }

    @Test
    public void exportDeleteImportRoundTrip() throws Exception {
        add("Home");
        add("Work");
        click(R.string.key_bookmark_export);
        String msg = latest().getMessage().toString();
        assertTrue(msg, msg.endsWith("Count : 2"));
        // With (?s) the pattern spans lines and keeps the text between "File : " and the last
        // newline; for "...File : a.json\nCount : 2" it yields "a.json".
        String name = msg.replaceAll("(?s).*File : (.*)\n.*", "$1");   // read back by the import below

        click(R.string.key_bookmark_delete);
        button(AlertDialog.BUTTON_POSITIVE);       // "Close" keeps them
        assertEquals(2, marks.Export().size());
        click(R.string.key_bookmark_delete);
        button(AlertDialog.BUTTON_NEGATIVE);       // "Delete"
        assertEquals(0, marks.Export().size());

        importFile(name);
        // Import reports the same count of 2, and the rows come back in the order they were added.
        assertTrue(latest().getMessage().toString().endsWith("Count : 2"));
        assertEquals(List.of("Home", "Work"), titles());
    }

    @Test
    public void backupFailuresAreReportedAndAddNothing() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "FlyGps/BackUp");
        // The first file stops mid-object and the second has zero bytes; the first must raise an
        // "Exception" dialog, and neither may add a row.
        Files.writeString(new File(dir, "broken.json").toPath(), "[{\"title\":");
        Files.writeString(new File(dir, "empty.json").toPath(), "");
        importFile("broken.json");
        assertEquals("Exception", latest().getTitle().toString());
        importFile("empty.json");
        assertEquals(List.of(), titles());

        for (File f : dir.listFiles()) f.delete();
        // With a plain file where the backup folder was, the next export cannot write its file
        // there.
        assertTrue(dir.delete() && dir.createNewFile());   // a file where the folder was
        click(R.string.key_bookmark_export);
        assertEquals("Exception", latest().getTitle().toString());   // and no "succeeded"
    }

    @Test
    public void shareOffersExportedFileToMail() throws Exception {
        add("Home");
        click(R.string.key_bookmark_share);
        // Sharing starts a chooser, and the intent it wraps is the mail intent checked below.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Either a file or a content URI is accepted, as long as the resolver can open it and its
        // JSON holds the bookmark.
        assertTrue(stream.toString(), List.of("file", "content").contains(stream.getScheme()));
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertTrue(stream.toString(), new String(in.readAllBytes()).contains("\"title\": \"Home\""));
        }
    }

    /** Taps the entry in the list's dialog. */
    private void choose(int key, String entry) {
        ListPreference list = screen.findPreference(activity.getString(key));
        list.performClick();
        idle();
        // The label's index in the entries is also its row in the dialog's list; a label that is
        // absent gives -1.
        int i = Arrays.asList(list.getEntries()).indexOf(entry);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        idle();
    }

    private static List<Integer> values(Settings s) {
        return List.of(s.MockUpdateTime, s.Duration, s.JoyDistance, s.History);
    }

    private void importFile(String name) {
        click(R.string.key_bookmark_import);
        ShadowAlertDialog list = latest();
        // The import dialog lists file names, and the name's index picks its row.
        list.clickOnItem(Arrays.asList(list.getItems()).indexOf(name));
        idle();
    }

    private void add(String title) {
        SQLBookMark.Item item = new SQLBookMark.Item();
        // Both coordinates are stored as strings.
        item.title = item.snippet = title;
        item.lat = item.lng = "37.5";
        marks.insert(item);
    }

    private List<String> titles() {
        return marks.Export().stream().map(i -> i.title).toList();
    }

    private void click(int key) {
        screen.findPreference(activity.getString(key)).performClick();
        idle();
    }

    private static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static ShadowAlertDialog latest() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
