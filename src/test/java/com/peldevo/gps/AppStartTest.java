/*
 * Starts MainActivity from a launcher intent after clearing shared state and starting StubWeb. It
 * then checks that the action bar holds exactly the Map and Bookmark tabs, that the pager shows
 * page 0 and that the map view is in place. Once every check has passed, it draws the whole window
 * into a bitmap and writes it out as a PNG.
 */
package com.peldevo.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start as the launcher does it, with the stand-in web server running; saves a picture of the
 * main screen to the file named by the system property "screenshot".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensMapTabWithBothTabs() throws Exception {
        // Resetting before the launch keeps state left by an earlier test in the same JVM out of
        // this start.
        Statics.reset();
        StubWeb.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Running the queued main-looper tasks lets work posted during the activity's start finish
        // before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Map", actionBar.getTabAt(0).getText().toString());
        assertEquals("Bookmark", actionBar.getTabAt(1).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.map) instanceof MapView);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the class qualifiers give a 360×640 dp
        // screen at xhdpi, 2 px per dp, which is 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // When the system property is unset, the picture goes to target/main-screen.png, relative
        // to the working directory.
        String file = System.getProperty("screenshot", "target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen saved to " + file);
    }
}
