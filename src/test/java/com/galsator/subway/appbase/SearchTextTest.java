/*
 * Tests the station text search on the main screen: matching by Korean name, Chinese name or
 * station number, picking a result, the per-area search history and how the keyword is cleaned
 * before matching. Rows are read through searchRows and compared as "name korean(numbers);".
 * Stations that are picked go into a history, which is shown when the search view opens with no
 * keyword.
 */
package com.galsator.subway.appbase;

import android.view.View;

import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertMessageDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SearchTextTest extends MainScreenBase {

    @Test
    public void findsByKoreanChineseAndNumberAndPickSelectsStation() {
        activity = startMain();
        activity.findViewById(R.id.sreachTextButton).performClick();
        assertEquals(View.VISIBLE, activity.searchTextSubView.getVisibility());

        // Each query form finds one row: a Korean name, a Chinese name, or one of a station's
        // numbers; 426 finds 首尔站, listed with both 133 and 426.
        type("명동");
        assertEquals("明洞 명동(424);", searchRows());
        type("市厅");
        assertEquals("市厅 시청(132,201);", searchRows());
        type("426");
        assertEquals("首尔站 서울역(133,426);", searchRows());

        // Picking closes the search view and shows the station in the selected-station sub-view.
        pick(0);
        assertEquals(View.GONE, activity.searchTextSubView.getVisibility());
        waitFor(() -> activity.selectedStationSubView.getVisibility() == View.VISIBLE);
        assertEquals("首尔站", text(activity.selectedStationSubView, R.id.stationNameView));
    }

    @Test
    public void historyPerAreaMovesRepickToTopAndDeletes() {
        activity = startMain();
        searchAndPick(R.id.sreachTextButton, "명동");
        searchAndPick(R.id.sreachTextButton, "市厅");
        // A fresh search result for a station already in the history.
        searchAndPick(R.id.sreachTextButton, "명동");
        activity.findViewById(R.id.sreachTextButton).performClick();
        // The repicked 明洞 moves to the top rather than appearing twice.
        assertEquals("明洞 명동(424);市厅 시청(132,201);", searchRows());

        activity.searchTextSubView.closeSubView();
        // The second area shows an empty history, so history is kept per area; switching back to
        // the first brings its entries back.
        activity.findViewById(R.id.areaTextButton).performClick();
        activity.areaMenuSubView.findViewById(R.id.areaItemButton2).performClick();
        runLooper(300);
        activity.findViewById(R.id.sreachTextButton).performClick();
        assertEquals("", searchRows());
        activity.searchTextSubView.closeSubView();
        activity.findViewById(R.id.areaTextButton).performClick();
        activity.areaMenuSubView.findViewById(R.id.areaItemButton1).performClick();
        runLooper(300);
        activity.findViewById(R.id.sreachTextButton).performClick();

        // The row's delete button removes just that entry.
        searchList().getAdapter().getView(0, null, searchList()).findViewById(R.id.deleteButton).performClick();
        assertEquals("市厅 시청(132,201);", searchRows());

        // Delete-all asks first, and confirming empties the list; with nothing left, a later
        // delete-all shows no dialog.
        activity.searchTextSubView.findViewById(R.id.deleteAllButton).performClick();
        AlertMessageDialog confirm = shown(AlertMessageDialog.class);
        assertEquals(activity.getString(R.string.모든항목을삭제하시겠습니까), text(confirm.getWindow().getDecorView(), R.id.messageView));
        confirm.findViewById(R.id.doneButton).performClick();
        runLooper(300);
        assertEquals("", searchRows());
        activity.searchTextSubView.closeSubView();
        activity.findViewById(R.id.sreachTextButton).performClick();
        assertEquals("", searchRows());
        activity.searchTextSubView.findViewById(R.id.deleteAllButton).performClick();
        assertNull(shown(AlertMessageDialog.class));
    }

    @Test
    public void keywordIsTrimmedAndUnquotedAndShortMissesKeepTheList() {
        activity = startMain();
        activity.findViewById(R.id.sreachTextButton).performClick();
        View list = searchList();
        View deleteAll = activity.searchTextSubView.findViewById(R.id.deleteAllButton);

        // Surrounding spaces and quotes are stripped, so " '명동' " still matches; delete-all is
        // hidden while a keyword is active, and a blank keyword brings it back.
        type(" '명동' ");
        assertEquals("明洞 명동(424);", searchRows());
        assertEquals(View.GONE, deleteAll.getVisibility());
        type("   ");
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        // A one-letter miss keeps the list visible but empty, while "명 동", whose inner space is
        // kept, matches nothing and hides the list.
        type("Q");
        assertEquals("", searchRows());
        assertEquals(View.VISIBLE, list.getVisibility());
        type("명 동");
        assertEquals("", searchRows());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }
}
