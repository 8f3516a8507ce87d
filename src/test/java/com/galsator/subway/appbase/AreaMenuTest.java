/*
 * Checks switching the map area through the area menu. It confirms that start-up copies the
 * databases and map images into the app's data folder and that the first area's map is drawn.
 * Picking the second area must change the area name at once, show progress while its map loads,
 * hide the menu, draw the new map, and keep the choice across a new process.
 */
package com.galsator.subway.appbase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.galsator.subway.R;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AreaMenuTest extends AppTestBase {

    /**
     * Draws the whole window into a bitmap and reads the pixel at the centre of the map view, in
     * window coordinates.
     */
    private static void assertMapColor(String expected, MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        int[] at = new int[2];
        activity.mMapImageView.getLocationInWindow(at);
        int c = b.getPixel(at[0] + activity.mMapImageView.getWidth() / 2, at[1] + activity.mMapImageView.getHeight() / 2);
        int e = Color.parseColor(expected);
        // Shifts 0, 8 and 16 select blue, green and red, each allowed to differ by 8; alpha is not
        // compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected + " vs " + Integer.toHexString(c), (e >> shift) & 0xff, (c >> shift) & 0xff, 8);
        }
    }

    @Test
    public void pickSecondAreaLoadsItsMapAndNameAndKeepsIt() throws Exception {
        MainActivity activity = startMain();
        // Waits until the first map has loaded before checking files and pixels.
        waitFor(() -> activity.mMapImageView.hasMap());
        File data = new File(activity.getApplicationInfo().dataDir);
        for (String f : new String[] {"databases/subway_db.sqlite", "databases/subway_user.sqlite",
                "image/subway_1000_cn.png", "image/subway_7000_cn.png"}) {
            assertTrue(f, new File(data, f).length() > 0);
        }
        // The map's colour at its centre shows which area's image is drawn.
        assertMapColor("#F4F1EA", activity);

        activity.findViewById(R.id.areaTextButton).performClick();
        View menu = activity.areaMenuSubView;
        assertEquals(View.VISIBLE, menu.getVisibility());
        View seoul = menu.findViewById(R.id.areaItemButton1), busan = menu.findViewById(R.id.areaItemButton2);
        assertEquals("首尔", text(seoul, R.id.itemTextView));
        assertEquals("釜山", text(busan, R.id.itemTextView));
        // Only the current area carries the selected icon.
        assertEquals(View.VISIBLE, seoul.findViewById(R.id.selectedIconView).getVisibility());
        assertEquals(View.INVISIBLE, busan.findViewById(R.id.selectedIconView).getVisibility());

        // The name changes at once, while the map loads in the background behind the progress
        // circle.
        busan.performClick();
        assertEquals("釜山", text(activity.getWindow().getDecorView(), R.id.areaTextView));
        View progress = activity.findViewById(R.id.progressCircle);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE && menu.getVisibility() == View.GONE);
        // Extra frames after loading, so the new map is drawn before its colour is read.
        runLooper(300);
        assertMapColor("#EAF2F6", activity);

        // A new process must restore the chosen area from what was stored.
        newProcess();
        MainActivity again = startMain();
        assertEquals("釜山", text(again.getWindow().getDecorView(), R.id.areaTextView));
    }
}
