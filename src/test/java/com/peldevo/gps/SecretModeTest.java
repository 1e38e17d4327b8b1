/*
 * Walks secret mode as the app's UI offers it. Taps on drawer row 3 count toward unlocking, a
 * dialog asks for the day's password, and SecretActivity then asks for a download code. setUp
 * clears the singletons, starts the local HTTPS server once per JVM, builds MainActivity, and
 * polls until SecretManager's settings are loaded. The helpers chain: enterPassword taps once more
 * to open the password dialog, unlockedSecretActivity unlocks and starts SecretActivity from the
 * intent MainActivity fired, and enterCode waits for the download's progress dialog to close. One
 * test drives the download task directly against an HttpServer that sends a chunked reply.
 */
package com.peldevo.gps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peldevo.gps.manager.DownloadManager;
import com.peldevo.gps.manager.SecretManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Secret mode as a user reaches it: ten taps on the drawer's last row, the day's password, a code. */
@RunWith(RobolectricTestRunner.class)
public class SecretModeTest {
    private MainActivity main;
    private ListView drawer;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        StubWeb.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = main.findViewById(R.id.left_drawer);
        SecretManager secret = SecretManager.getInstance(main);
        // Statics.get on a null owner throws, so mSetting must already exist when polling starts.
        // Only its view flag is waited for, and it must turn true within the timeout.
        waitFor(() -> Statics.get(Statics.get(secret, "mSetting"), "view")); // config from the stand-in
    }

    @Test
    public void tenthTapUnlocksAndDayPasswordOpensSecretActivity() throws Exception {
        // Nine taps must not show any toast; only the tenth shows the activation toast.
        tapSecret(9);
        assertNull(ShadowToast.getLatestToast());
        tapSecret(1);
        assertEquals(main.getString(R.string.secret_mode_activated), ShadowToast.getTextOfLatestToast());
        // enterPassword taps once more to open the password dialog before typing into it.
        enterPassword(dayPassword());
        assertEquals(SecretActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once the password has been accepted, a single tap starts SecretActivity with no dialog,
        // and the earlier password dialog is no longer showing.
        tapSecret(1); // accepted once: straight in, no password again
        assertEquals(SecretActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void wrongPasswordShowsErrorAndOpensNothing() throws Exception {
        tapSecret(10);
        // Any other number, here the day's password plus one, must show the error message and
        // start no activity.
        enterPassword(dayPassword() + 1);
        assertEquals(main.getString(R.string.secret_mode_password_error_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void closingDrawerRestartsTheCount() throws Exception {
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // Passing false opens and closes the drawer without animation, so its state changes before
        // the taps. Closing the drawer resets the count, so nine taps plus nine taps do not
        // unlock; only the tenth tap after reopening does.
        layout.openDrawer(GravityCompat.START, false);
        tapSecret(9);
        layout.closeDrawer(GravityCompat.START, false);
        layout.openDrawer(GravityCompat.START, false);
        tapSecret(9);
        assertNull(ShadowToast.getLatestToast());
        tapSecret(1);
        assertEquals(main.getString(R.string.secret_mode_activated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownCodeDownloadsWithProgressAndOpensInstaller() throws Exception {
        SecretActivity secret = unlockedSecretActivity();
        // When the progress dialog has closed, the download must have reached 100.
        ProgressDialog progress = enterCode(secret, "123456");
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(secret).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // The file is saved as FlyGps/<code>.sbk under external storage and handed to the
        // installer as a package-archive VIEW intent.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FlyGps/123456.sbk"), file);
        // The saved bytes must equal the file the local server reads from its downloads folder
        // under the stub.data directory.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server"),
                "downloads", "123456.sbk")), Files.readAllBytes(file.toPath()));
    }

    /** A reply of unknown length (chunked) is saved whole, as the download task is given it. */
    @Test
    public void chunkedReplyIsSavedWhole() throws Exception {
        // The fixed seed makes the 100000-byte body the same on every run.
        byte[] body = new byte[100_000];
        new java.util.Random(1).nextBytes(body);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // With the JDK's HttpServer, a length of 0 selects chunked transfer, so the client
            // sees no content length.
            ex.sendResponseHeaders(200, 0); // 0: chunked, no Content-Length
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            DownloadManager manager = DownloadManager.getInstance();
            // The task names its output file after mFileCode, giving FlyGps/chunked.sbk.
            Statics.set(manager, "mFileCode", "chunked");
            // DownloadTask is a private inner class, so its constructor takes the owning
            // DownloadManager and has to be reached by reflection.
            Constructor<?> task = Class.forName(DownloadManager.class.getName() + "$DownloadTask")
                    .getDeclaredConstructor(DownloadManager.class);
            task.setAccessible(true);
            Method run = task.getDeclaringClass().getDeclaredMethod("doInBackground", URL[].class);
            run.setAccessible(true);
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.sbk");
            // doInBackground runs directly on the test thread, bypassing the task's executor, and
            // must return the full byte count. The (Object) cast passes the URL array as one
            // argument instead of spreading it as varargs.
            assertEquals(body.length, run.invoke(task.newInstance(manager), (Object) new URL[]{url}));
            assertArrayEquals(body, Files.readAllBytes(
                    new File(Environment.getExternalStorageDirectory(), "FlyGps/chunked.sbk").toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unknownCodeShowsFailureToast() throws Exception {
        SecretActivity secret = unlockedSecretActivity();
        enterCode(secret, "999999");
        // A code the server does not know ends in the download-failure toast, and no installer is
        // started.
        assertEquals(secret.getString(R.string.download_faileur), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(secret).getNextStartedActivity());
    }

    @Test
    public void secretActivityWithoutUnlockOnlyOffersClose() throws Exception {
        // Built without going through the unlock, the activity shows only the not-activated
        // message; its positive button finishes the activity once the looper has run.
        SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(secret.getString(R.string.secret_mode_not_activated), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(secret.isFinishing());
    }

    private void tapSecret(int times) {
        for (int i = 0; i < times; i++) {
            // getView builds a fresh view for row 3 each time, and position 3 with id 3 goes to
            // the drawer's item click listener.
            drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        }
        shadowOf(getMainLooper()).idle();
    }

    private static int dayPassword() {
        // The yyyyMMdd form of the device date in the default time zone, read as an int, doubled
        // and offset; the result stays far below the int limit.
        return 12345678 + 2 * Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    private void enterPassword(int password) {
        tapSecret(1);
        typeAndOk(String.valueOf(password));
    }

    private SecretActivity unlockedSecretActivity() {
        tapSecret(10);
        enterPassword(dayPassword());
        // Starting SecretActivity from the very intent MainActivity fired creates it the way the
        // app launches it.
        return Robolectric.buildActivity(SecretActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types the code and waits for the download's progress dialog to close. */
    private ProgressDialog enterCode(SecretActivity secret, String code) throws Exception {
        secret.findViewById(R.id.secret_button).performClick();
        typeAndOk(code);
        // The cast assumes the latest dialog is the ProgressDialog the download showed after OK
        // was pressed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog(); // shown by the download
        // The download runs off the main thread; waitFor keeps idling the main looper so its
        // progress updates and the dialog's dismissal can run.
        waitFor(() -> !progress.isShowing());
        return progress;
    }

    private static void typeAndOk(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        // The OK button must be enabled with text typed, otherwise the click would do nothing.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 20 s and idles the main looper each round, so work posted
        // from background threads gets to run.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
