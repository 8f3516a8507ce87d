/*
 * Robolectric tests of opening MainActivity from a map link. The path gives one or two station
 * ids, the query's cid picks the area and its opt picks the path type. A link is applied at start
 * or through a new intent, and then a route search is run and checked against the server's own
 * answer. Links with no query, non-numeric ids or an unknown cid are dropped, leaving the screen
 * unchanged.
 */
package com.galsator.subway.appbase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends MainScreenBase {

    static Intent link(String path) {
        // The path is appended after /ssubway/, for example "7102/7106?cid=7000&opt=1".
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://map.metro-app.example/ssubway/" + path));
    }

    @Test
    public void linkSwitchesToItsAreaAndSearchesItsPathType() throws Exception {
        activity = startMain(link("7102/7106?cid=7000&opt=1"));
        // The route found has four stations.
        waitForRoute("4");
        assertEquals("釜山", field(R.id.areaTextView));
        assertEquals("西面", field(R.id.startPointText));
        assertEquals("莲山", field(R.id.finishPointText));
        assertTrue(pathPanel().findViewById(R.id.pathTypeButton2).isSelected());
        // The panel's totals must equal the server's route for opt 1 between the same stations.
        assertTotals("1", 7102, 7106);
    }

    @Test
    public void linkWithoutQueryIsIgnoredAndNewIntentTakesAreaFromStations() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link("1107/1215")).setup();
        activity = controller.get();
        // Time is given for any link handling, so the empty fields below show the link was really
        // ignored.
        runLooper(300);
        assertEquals("首尔", field(R.id.areaTextView));
        assertEquals("", field(R.id.startPointText));
        assertEquals(View.GONE, pathPanel().getVisibility());

        // Neither cid nor opt: the area comes from the stations and the path type is the fastest.
        controller.newIntent(link("7101/7205?lng=cn"));
        // This link has a query (lng only), so it is applied; with no cid, the area follows the
        // station ids in the 7000 range.
        waitForRoute("3");
        assertEquals("釜山", field(R.id.areaTextView));
        assertEquals("凡内谷", field(R.id.startPointText));
        // With no opt, the first path type button is selected.
        assertTrue(pathPanel().findViewById(R.id.pathTypeButton1).isSelected());
    }

    @Test
    public void linkWithOneStationSetsTheStartAndBadNumbersOrUnknownAreaAreDropped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link("1107?cid=1000&opt=1")).setup();
        activity = controller.get();
        waitFor(() -> field(R.id.startPointText).equals("市厅"));
        assertEquals("", field(R.id.finishPointText));

        // A non-numeric id and the unknown area 9000 are both dropped, so the screen stays as the
        // first link left it.
        controller.newIntent(link("1107x/1215?cid=1000"));
        controller.newIntent(link("1107/1215?cid=9000"));
        runLooper(300);
        assertEquals("首尔", field(R.id.areaTextView));
        assertEquals("", field(R.id.finishPointText));
        assertEquals(View.GONE, pathPanel().getVisibility());
        // Dropped links also leave no pending link stored under "DeepLinkUrl".
        assertNull(AppManager.shared().getMySharedPreferences("DeepLinkUrl", null));
    }
}
