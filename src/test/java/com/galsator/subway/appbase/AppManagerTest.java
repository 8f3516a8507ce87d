/*
 * Tests AppManager on a freshly started MainActivity. They check the menu hit boxes drawn above a
 * selected station, the string compare of the stored data code, and that the favourites lookup
 * keeps up with inserts and deletes by key, by row id, after a new process and all at once. They
 * also check the swap of start and finish points, including when one side is empty.
 */
package com.galsator.subway.appbase;

import android.os.Bundle;

import com.galsator.subway.AppConfig;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppManagerTest extends AppTestBase {

    /**
     * Full station record from the station database, looked up by PID.
     */
    private static Bundle station(int pid) {
        return DBHandler.shared().getDicStationPointToPID(pid);
    }

    @Test
    public void menuButtonHitBoxes() {
        startMain();
        AppManager app = AppManager.shared();
        // Selects station 1003 so its menu exists; with no selection every point gives 0, as
        // checked at the end of this test.
        app.setSelectedPointData(station(1003), 0);
        float scale = 0.5f;
        // The menu's size in map pixels is its screen size divided by the zoom level, so at 0.5
        // the box is twice as large.
        float w = AppManager.mapMenuWidth / scale, h = AppManager.mapMenuHeight / scale;
        // The test places the box centred on x 1060 with its bottom edge at y 600, which puts it
        // above the selected station's point.
        float left = 1060 - w / 2, top = 600 - h;
        // Each row is x and y as fractions of the box, then the expected menu type. The first row
        // covers hits on types 1 to 4. The second covers gaps inside the box that give 0. The
        // third covers points just outside each edge.
        float[][] cases = {
                {0.2f, 0.5f, 1}, {0.5f, 0.5f, 2}, {0.78f, 0.5f, 3}, {0.9f, 0.3f, 3}, {0.96f, 0.2f, 4}, {0.85f, 0.1f, 4},
                {0.03f, 0.5f, 0}, {0.5f, 0.1f, 0}, {0.5f, 0.93f, 0}, {0.96f, 0.6f, 0},
                {-0.05f, 0.5f, 0}, {1.05f, 0.2f, 0}, {0.5f, -0.05f, 0}, {0.5f, 1.05f, 0}};
        for (float[] c : cases) {
            // The message names the fractions, so a failing row can be found.
            assertEquals(c[0] + "," + c[1], (int) c[2], app.checkSelectedMenuButton(left + c[0] * w, top + c[1] * h, scale));
        }
        app.clearSelectedPointData();
        assertEquals(0, app.checkSelectedMenuButton(left + 0.5f * w, top + 0.5f * h, scale));
    }

    @Test
    public void appDataFlagComparesStoredCodeAsString() {
        startMain();
        AppManager app = AppManager.shared();
        assertEquals(AppConfig.DATA_CODE, app.getMySharedPreferences("DATA_CODE", null));
        // Codes are compared as strings, not numbers. A code not after the stored one gives false,
        // the stored code itself gives false, and "9" counts as newer because its first character
        // sorts after "2".
        assertFalse(app.checkAppDataFlag("DATA_CODE", "2026113001"));
        assertFalse(app.checkAppDataFlag("DATA_CODE", AppConfig.DATA_CODE));
        assertTrue(app.checkAppDataFlag("DATA_CODE", "2026120102"));
        assertTrue(app.checkAppDataFlag("DATA_CODE", "9"));
        app.deleteMySharedPreferences("DATA_CODE");
        // With no stored code, even "0" counts as newer.
        assertTrue(app.checkAppDataFlag("DATA_CODE", "0"));
    }

    @Test
    public void favouritesKeyCacheFollowsInsertsAndDeletes() throws Exception {
        startMain();
        AppManager app = AppManager.shared();
        Bundle s = new Bundle();
        s.putInt("PID", 1003);
        s.putString("DESC", "东大门");
        s.putString("LINEDATA", "1,4");
        assertTrue(app.insertFavoritesStation(s));
        s.putInt("PID", 1026);
        assertTrue(app.insertFavoritesStation(s));
        assertTrue(app.insertFavoritesPath(1007, 1022, 1, 2, "市厅", "龙头"));
        assertTrue(app.checkFavoritesCode(1003));
        // A path is keyed by both ends in order: the reversed pair and its first end alone are not
        // favourites.
        assertTrue(app.checkFavoritesCode(1007, 1022));
        assertFalse(app.checkFavoritesCode(1022, 1007));
        assertFalse(app.checkFavoritesCode(1007));

        // Deleting the path leaves the station favourites in place.
        assertTrue(app.deleteFavoritesData(1007, 1022));
        assertFalse(app.checkFavoritesCode(1007, 1022));
        assertTrue(app.checkFavoritesCode(1003));
        assertTrue(app.deleteFavoritesData(1003));
        assertFalse(app.checkFavoritesCode(1003));
        assertTrue(app.checkFavoritesCode(1026));

        // Station 1003 is added again so it can be deleted through its row id instead of its PID.
        s.putInt("PID", 1003);
        assertTrue(app.insertFavoritesStation(s));
        for (Bundle row : DBHandler.shared().getArrFavoritesList()) {
            if (row.getInt("PID1") == 1003) {
                // The row id is passed as a string, and this delete path must update the lookup
                // too.
                assertTrue(app.deleteFavoritesDataToRowID("" + row.getInt("rowid")));
            }
        }
        assertFalse(app.checkFavoritesCode(1003));
        assertTrue(app.checkFavoritesCode(1026));

        // Dropping the singletons makes the lookup reload from the stored database, so only the
        // rows kept on disk count.
        newProcess();
        startMain();
        assertTrue(AppManager.shared().checkFavoritesCode(1026));
        assertFalse(AppManager.shared().checkFavoritesCode(1003));
        assertTrue(AppManager.shared().deleteFavoritesDataAll());
        assertFalse(AppManager.shared().checkFavoritesCode(1026));
        // Deleting all empties both the lookup and the table.
        assertEquals(0, DBHandler.shared().getArrFavoritesList().size());
    }

    @Test
    public void changePointDataSwapsIncludingAnEmptySide() {
        startMain();
        AppManager app = AppManager.shared();
        app.setStartPointData(station(1007));
        app.setFinishPointData(station(1022));
        // The swap moves every field, name included, to the other side.
        app.changePointData();
        assertEquals(1022, app.getStartPointData().getPID());
        assertEquals("龙头", app.getStartPointData().getNAME());
        assertEquals(1007, app.getFinishPointData().getPID());
        assertEquals("市厅", app.getFinishPointData().getNAME());

        app.clearFinishPointData();
        // With the finish side cleared, the swap leaves start empty (PID 0, name null) and carries
        // all of station 1022's data, map point included, to finish.
        app.changePointData();
        assertEquals(0, app.getStartPointData().getPID());
        assertNull(app.getStartPointData().getNAME());
        assertEquals(1022, app.getFinishPointData().getPID());
        assertEquals(1820, app.getFinishPointData().getPT_X());
        // Swapping again restores station 1022 as the start and an empty finish.
        app.changePointData();
        assertEquals(1022, app.getStartPointData().getPID());
        assertEquals(0, app.getFinishPointData().getPID());
    }
}
