/*
 * Tests the main screen's back key and full-screen toggle. Back closes the open panels one at a
 * time, the last opened first. With nothing open, the first press shows an exit toast; a press
 * more than 2 s later counts as a first press again; a second press within 2 s finishes the
 * activity and ends the process. The full-screen buttons hide and show the tool menu and swap
 * which of the two buttons is shown.
 */
package com.galsator.subway.appbase;

import android.view.View;

import com.galsator.subway.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BackPressTest extends AppTestBase {

    @Test
    public void backClosesPanelsInOrderThenTwoPressesWithin2sExit() throws Exception {
        MainActivity activity = startMain();
        // Opens the side menu, search and area menu in that order, all left open together.
        activity.findViewById(R.id.sideMenuButton).performClick();
        activity.findViewById(R.id.sreachTextButton).performClick();
        activity.findViewById(R.id.areaTextButton).performClick();
        runLooper(300);
        // Expected closing order: the reverse of the opening order.
        View[] order = {activity.areaMenuSubView, activity.searchTextSubView, activity.sideMenuSubView};
        // Before press i, that panel and all later ones are still up; after it, panel i is gone.
        for (int i = 0; i < order.length; i++) {
            for (int j = i; j < order.length; j++) {
                assertEquals("panel " + j + " before press " + i, View.VISIBLE, order[j].getVisibility());
            }
            activity.onBackPressed();
            runLooper(300);
            assertEquals(View.GONE, order[i].getVisibility());
        }
        // Closing panels shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        String exitText = activity.getString(R.string.앱종료문구);
        // First press with nothing open only warns.
        activity.onBackPressed();
        assertEquals(exitText, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The app times the presses with the wall clock.
        Thread.sleep(2100);
        // Over 2 s later, the press warns again instead of exiting, so two toasts have been shown.
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // The old manager is kept so it can be put back in finally.
        SecurityManager old = System.getSecurityManager();
        // The app ends its process with System.exit after finish(); stop it there.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other check, so putting the old manager back is not refused.
            @Override public void checkPermission(Permission perm) { }
            // Turns the exit call into an exception that the test catches.
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            activity.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        // finish() ran before the exit and no third toast appeared.
        assertTrue(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void fullScreenToggleHidesAndShowsToolMenu() {
        MainActivity activity = startMain();
        View toolMenu = activity.findViewById(R.id.toolMenuView);
        // The first button hides the tool menu and itself, and the second button undoes both.
        activity.findViewById(R.id.screeButton1).performClick();
        assertEquals(View.GONE, toolMenu.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.screeButton1).getVisibility());
        activity.findViewById(R.id.screeButton2).performClick();
        assertEquals(View.VISIBLE, toolMenu.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.screeButton2).getVisibility());
    }
}
