/*
 * Robolectric tests of favorites. Stations and paths are saved from the main screen's panels or
 * straight through AppManager, then listed in FavoritesActivity filtered by the current area.
 * Tapping a row closes the list and reopens the station or path on the main screen. Edit mode
 * selects rows for renaming or deleting, with error dialogs when the selection does not fit.
 * Checks read the DBHandler rows and the list adapter.
 */
package com.galsator.subway.appbase;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertErrorDialog;
import com.galsator.subway.appbase.alertdialog.AlertMessageDialog;
import com.galsator.subway.appbase.alertdialog.AlertTextInputDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.popupview.favoritesview.FavoritesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTestBase {

    @Test
    public void savedStationAndPathOpenFromFavorites() {
        MainActivity main = startMain();
        // A local broadcast of type STATION_ID selects station 1001, as a map tap would.
        broadcast(main, "STATION_ID", 1001, 0);
        waitFor(() -> main.selectedStationSubView.getVisibility() == View.VISIBLE);
        main.selectedStationSubView.findViewById(R.id.favoritesButton).performClick();
        // SEARCH_PATH with two ids opens the route panel for 1007 to 1022.
        broadcast(main, "SEARCH_PATH", 1007, 1022);
        waitFor(() -> main.searchPathInfoSubView.getVisibility() == View.VISIBLE);
        main.searchPathInfoSubView.findViewById(R.id.favoritesButton).performClick();
        // A station saved in the other area must not be listed.
        AppManager.shared().cid = 7000;
        Bundle busan = new Bundle();
        busan.putInt("PID", 7002);
        busan.putString("DESC", "西面");
        busan.putString("LINEDATA", "1,2");
        AppManager.shared().insertFavoritesStation(busan);
        AppManager.shared().cid = 1000;

        FavoritesActivity fav = openFavorites(main);
        ListView list = fav.findViewById(R.id.listView);
        // Only the station and the path are listed, not the other area's row.
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not assumed: the station row is found by name, and the path is the other of
        // the two rows.
        int station = row(list, "新设洞");
        assertEquals("新设洞", text(list.getAdapter().getView(station, null, list), R.id.nameTextView));
        View path = list.getAdapter().getView(1 - station, null, list);
        assertEquals("市厅", text(path, R.id.nameTextView1));
        assertEquals("龙头", text(path, R.id.nameTextView2));

        // The route panel is closed first so the later tap can be seen to reopen it.
        main.searchPathInfoSubView.findViewById(R.id.closeButton).performClick();
        runLooper(200);
        tap(list, station);
        assertTrue(fav.isFinishing());
        waitFor(() -> main.selectedStationSubView.getVisibility() == View.VISIBLE);
        // Tapping the station row selects that station on the main screen.
        assertEquals(1001, AppManager.shared().getSelectedPointData().getPID());

        fav = openFavorites(main);
        list = fav.findViewById(R.id.listView);
        tap(list, 1 - station);
        assertTrue(fav.isFinishing());
        waitFor(() -> main.searchPathInfoSubView.getVisibility() == View.VISIBLE);
        assertEquals("市厅", text(main, R.id.startPointText));
        assertEquals("龙头", text(main, R.id.finishPointText));
    }

    @Test
    public void editModeSelectRenameDelete() {
        MainActivity main = startMain();
        // Three station favorites are added, named "S" plus their id.
        for (int pid : new int[] {1001, 1007, 1008}) {
            Bundle b = new Bundle();
            b.putInt("PID", pid);
            b.putString("DESC", "S" + pid);
            b.putString("LINEDATA", "1");
            AppManager.shared().insertFavoritesStation(b);
        }
        FavoritesActivity fav = openFavorites(main);
        ListView list = fav.findViewById(R.id.listView);
        fav.findViewById(R.id.editMenuButton).performClick();
        assertEquals(View.VISIBLE, fav.findViewById(R.id.editMenuView).getVisibility());

        // With nothing selected, both delete and rename show an error instead of acting.
        fav.findViewById(R.id.deleteButton).performClick();
        assertEquals(fav.getString(R.string.삭제할항목을선택하여주십시오), text(dialog(AlertErrorDialog.class), R.id.messageView));
        fav.findViewById(R.id.titleEditButton).performClick();
        assertEquals(fav.getString(R.string.변경할항목을선택하여주십시오), text(dialog(AlertErrorDialog.class), R.id.messageView));
        tap(list, row(list, "S1001"));
        tap(list, row(list, "S1007"));
        fav.findViewById(R.id.titleEditButton).performClick();
        // Rename needs exactly one selected row; two gives this error.
        assertEquals(fav.getString(R.string.변경할항목을한개만선택하여주십시오), text(dialog(AlertErrorDialog.class), R.id.messageView));
        // A second tap on a row takes it out of the selection.
        tap(list, row(list, "S1007"));

        // Only S1001 is selected now, so the rename dialog opens with an empty title.
        fav.findViewById(R.id.titleEditButton).performClick();
        Dialog input = dialog(AlertTextInputDialog.class);
        assertEquals("", text(input, R.id.inputEditText));
        ((TextView) input.findViewById(R.id.inputEditText)).setText("家");
        input.findViewById(R.id.cancelButton).performClick();
        // Cancel saves nothing: the stored row still has no TITLE.
        assertNull(saved(1001).getString("TITLE"));
        fav.findViewById(R.id.titleEditButton).performClick();
        input = dialog(AlertTextInputDialog.class);
        ((TextView) input.findViewById(R.id.inputEditText)).setText("家");
        input.findViewById(R.id.doneButton).performClick();
        assertEquals("家", saved(1001).getString("TITLE"));
        assertEquals("家", text(list.getAdapter().getView(row(list, "S1001"), null, list), R.id.titleTextView));
        // Renaming ends edit mode, so the edit button is shown again.
        assertEquals(View.VISIBLE, fav.findViewById(R.id.editMenuButton).getVisibility());

        fav.findViewById(R.id.editMenuButton).performClick();
        tap(list, row(list, "S1001"));
        fav.findViewById(R.id.titleEditButton).performClick();
        // Edit mode is entered again, and the rename dialog is prefilled with the saved title.
        assertEquals("家", text(dialog(AlertTextInputDialog.class), R.id.inputEditText));
        dialog(AlertTextInputDialog.class).findViewById(R.id.cancelButton).performClick();

        // S1001 is still selected from the cancelled rename, so deleting now removes S1001 and
        // S1008, leaving S1007.
        tap(list, row(list, "S1008"));
        fav.findViewById(R.id.deleteButton).performClick();
        assertEquals(fav.getString(R.string.선택한항목을삭제하시겠습니까), text(dialog(AlertMessageDialog.class), R.id.messageView));
        dialog(AlertMessageDialog.class).findViewById(R.id.doneButton).performClick();
        assertEquals(1, DBHandler.shared().getArrFavoritesList().size());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppManager.shared().checkFavoritesCode(1007));
        assertFalse(AppManager.shared().checkFavoritesCode(1001));

        fav.findViewById(R.id.editMenuButton).performClick();
        fav.findViewById(R.id.deleteAllButton).performClick();
        assertEquals(fav.getString(R.string.모든항목을삭제하시겠습니까), text(dialog(AlertMessageDialog.class), R.id.messageView));
        dialog(AlertMessageDialog.class).findViewById(R.id.cancelButton).performClick();
        // Cancelling the delete-all keeps the remaining row.
        assertEquals(1, list.getAdapter().getCount());
        fav.findViewById(R.id.deleteAllButton).performClick();
        dialog(AlertMessageDialog.class).findViewById(R.id.doneButton).performClick();
        assertEquals(0, DBHandler.shared().getArrFavoritesList().size());
        // An empty list shows the no-data view.
        assertEquals(View.VISIBLE, fav.findViewById(R.id.noDataView).getVisibility());
    }

    private static FavoritesActivity openFavorites(MainActivity main) {
        main.findViewById(R.id.favoritesButton).performClick();
        // The main activity only records the intent; the favorites activity is built from it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() idles the looper, which never ends while the map still animates.
        runLooper(500);
        // setup() runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
    }

    private static void broadcast(MainActivity main, String type, int pid1, int pid2) {
        Intent intent = new Intent("com.galsator.subway.LOCAL_BROAD_CASTING");
        intent.putExtra("TYPE", type);
        // A station is sent as PID and a path as PID1 with PID2; PID2 is sent in both cases, as 0
        // for a station.
        intent.putExtra(pid2 == 0 ? "PID" : "PID1", pid1);
        intent.putExtra("PID2", pid2);
        LocalBroadcastManager.getInstance(main).sendBroadcast(intent);
    }

    private static void tap(ListView list, int position) {
        // A freshly inflated row view is passed, so this works even for rows not laid out on
        // screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static int row(ListView list, String desc) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a Bundle whose DESC holds the name.
            if (desc.equals(((Bundle) list.getAdapter().getItem(i)).getString("DESC"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + desc);
    }

    private static Bundle saved(int pid) {
        ArrayList<Bundle> rows = DBHandler.shared().getArrFavoritesList();
        for (Bundle b : rows) {
            // Saved rows keep the station id under PID1, even for rows inserted with PID.
            if (b.getInt("PID1") == pid) {
                return b;
            }
        }
        throw new AssertionError("not saved " + pid);
    }
}
