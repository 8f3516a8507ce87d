/*
 * Exercises the route panel of the main screen: choosing start and finish through the search
 * fields, the totals, legs and expandable station lists it shows, the two path types, swapping and
 * clearing the points, error dialogs, favourites, sharing and the walk map. After each pick the
 * tests wait on waitForRoute before reading the panel. assertTotals compares against the server
 * answer for the given opt and PIDs. The default path type is checked against opt 2, and the
 * second type button against opt 1, which matches the opt in the share link later.
 */
package com.galsator.subway.appbase;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.galsator.subway.AppConfig;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertErrorDialog;
import com.galsator.subway.appbase.alertdialog.AlertShereDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.models.StationPointModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouteTest extends MainScreenBase {

    /**
     * Joins the title of every row in the path list, the form the assertions compare, such as
     * "市厅(1号线);新设洞(1号线);".
     */
    String legs() {
        return rows(pathPanel().findViewById(R.id.listView), R.id.titleTextView);
    }

    /**
     * Inflates row i with no recycled view, so the returned view reflects the adapter's current
     * state.
     */
    View leg(int i) {
        ListView lv = pathPanel().findViewById(R.id.listView);
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void routeFromSearchFieldsShowsTotalsLegsAndPathTypes() throws Exception {
        activity = startMain();
        pickInto(R.id.startPointText, "市厅", "市厅");
        pickInto(R.id.finishPointText, "용두", "龙头");

        waitForRoute("7");
        assertTotals("2", 1107, 1215);
        assertEquals("1", text(pathPanel(), R.id.valueTextView4));
        assertEquals("市厅", text(pathPanel(), R.id.startNameView));
        assertEquals("龙头", text(pathPanel(), R.id.finishNameView));
        assertEquals("市厅(1号线);新设洞(1号线);新设洞(2号线);龙头(2号线);", legs());
        // The first leg ends in a transfer (its walk text shown), the last does not.
        String walk = serverRoute("2", 1107, 1215).getAsJsonObject("data").getAsJsonArray("transits")
                .get(0).getAsJsonObject().get("trans_walk_time_desc").getAsString();
        // The expected walk text comes from the server JSON's first transit entry, so the check
        // follows the data rather than a fixed string.
        assertEquals(walk, text(leg(1), R.id.descTextView));
        assertEquals(View.VISIBLE, leg(1).findViewById(R.id.descTextView).getVisibility());
        assertEquals(View.GONE, leg(3).findViewById(R.id.descTextView).getVisibility());

        // The station list starts hidden; the toggle shows it and switches its label to the hide
        // text.
        View listView = pathPanel().findViewById(R.id.pathListView);
        assertEquals(View.GONE, listView.getVisibility());
        pathPanel().findViewById(R.id.pathListButton).performClick();
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(activity.getString(R.string.목록숨김), text(pathPanel(), R.id.pathListTextView));
        // Expanding leg 0 inserts the intermediate stations after 市厅, starting with 钟阁, taking the
        // list from 4 to 9 rows; a second click collapses it back to 4.
        leg(0).findViewById(R.id.showListButton).performClick();
        assertTrue(legs().startsWith("市厅(1号线);钟阁("));
        assertEquals(9, legs().split(";").length);
        leg(0).findViewById(R.id.showListButton).performClick();
        assertEquals(4, legs().split(";").length);
        pathPanel().findViewById(R.id.pathListButton).performClick();
        assertEquals(View.GONE, listView.getVisibility());

        // The second path type fetches with opt 1 over the same endpoints, valueTextView4 drops to
        // 0 and the button stays selected; the first button restores the opt 2 result.
        pathPanel().findViewById(R.id.pathTypeButton2).performClick();
        waitForRoute("13");
        assertTotals("1", 1107, 1215);
        assertEquals("0", text(pathPanel(), R.id.valueTextView4));
        assertTrue(pathPanel().findViewById(R.id.pathTypeButton2).isSelected());
        pathPanel().findViewById(R.id.pathTypeButton1).performClick();
        waitForRoute("7");
    }

    /**
     * Builds a StationPointModel from the point data DBHandler holds for the PID, ready to pass to
     * the set-station actions.
     */
    static StationPointModel point(int pid) {
        StationPointModel m = new StationPointModel();
        m.setPointData(DBHandler.shared().getDicStationPointToPID(pid));
        return m;
    }

    @Test
    public void swapClearSameStationRulesAndClose() throws Exception {
        activity = startMain();
        pickInto(R.id.startPointText, "市厅", "市厅");
        pickInto(R.id.finishPointText, "용두", "龙头");
        waitForRoute("7");

        // Swapping exchanges the field texts and reverses the route, so the totals are checked
        // with the two PIDs in the other order.
        activity.findViewById(R.id.changePointButton).performClick();
        assertEquals("龙头", field(R.id.startPointText));
        assertEquals("市厅", field(R.id.finishPointText));
        waitFor(() -> text(pathPanel(), R.id.startNameView).equals("龙头"));
        assertTotals("2", 1215, 1107);

        // Clearing the start empties only that field and hides its clear button; the finish stays.
        activity.findViewById(R.id.startClearButton).performClick();
        assertEquals("", field(R.id.startPointText));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.startClearButton).getVisibility());
        assertEquals("市厅", field(R.id.finishPointText));

        // The finish taken as start clears the finish, and the other way round.
        activity.setStartStationAction(point(1007));
        assertEquals("市厅", field(R.id.startPointText));
        assertEquals("", field(R.id.finishPointText));
        // The emptied finish field also hides its clear button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.finishClearButton).getVisibility());
        activity.setFinishStationAction(point(1007));
        assertEquals("", field(R.id.startPointText));
        assertEquals("市厅", field(R.id.finishPointText));

        // With 市厅 as finish, PID 1026 as start gives a route; close then hides the panel and
        // empties both fields.
        activity.setStartStationAction(point(1026));
        waitForRoute("3");
        pathPanel().findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, pathPanel().getVisibility());
        assertEquals("", field(R.id.startPointText));
        assertEquals("", field(R.id.finishPointText));
    }

    @Test
    public void serverErrorAndNetworkDownShowDialogsWhoseOkClearsThePoints() {
        // Both ends of the link are points of 시청, which the search fields never allow.
        activity = startMain(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://map.metro-app.example/ssubway/1107/1201?cid=1000&opt=2")));
        // The deep link carries two points and opt=2; instead of a route the error dialog shows
        // the same-station text, and done on it empties both fields.
        waitFor(() -> shown(AlertErrorDialog.class) != null);
        AlertErrorDialog error = shown(AlertErrorDialog.class);
        assertEquals("出发站和到达站相同。", text(error.getWindow().getDecorView(), R.id.messageView));
        error.findViewById(R.id.doneButton).performClick();
        runLooper(300);
        assertEquals("", field(R.id.startPointText));
        assertEquals("", field(R.id.finishPointText));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is reported disconnected and Wi-Fi absent, so picking both stations shows the
        // network error; done again clears the fields.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        pickInto(R.id.startPointText, "市厅", "市厅");
        pickInto(R.id.finishPointText, "용두", "龙头");
        AlertErrorDialog down = shown(AlertErrorDialog.class);
        assertEquals(activity.getString(R.string.네트워크에러), text(down.getWindow().getDecorView(), R.id.messageView));
        down.findViewById(R.id.doneButton).performClick();
        assertEquals("", field(R.id.startPointText));
        assertEquals("", field(R.id.finishPointText));
    }

    String favourites() {
        // Reads favoritesList straight from the user database file, columns joined by spaces and
        // each row ended by ';', e.g. "1000 1 1007 1022 市厅 龙头 1 2;"; an empty table gives "".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getApplicationInfo().dataDir + "/databases/" + AppConfig.USER_FILE, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT CID, TYPE, PID1, PID2, NAME1, NAME2, LINEDATA1, LINEDATA2 FROM favoritesList", null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                b.append(c.getString(i)).append(i < c.getColumnCount() - 1 ? " " : ";");
            }
        }
        c.close();
        db.close();
        return b.toString();
    }

    @Test
    public void favouriteShareAndWalkMapFromRoutePanel() {
        activity = startMain();
        pickInto(R.id.startPointText, "市厅", "市厅");
        pickInto(R.id.finishPointText, "용두", "龙头");
        waitForRoute("7");
        View favourite = pathPanel().findViewById(R.id.favoritesButton);
        assertFalse(favourite.isSelected());
        // Adding stores cid 1000, type 1, the two station codes, the names and line data 1 and 2,
        // and checkFavoritesCode(1007, 1022) then finds it.
        favourite.performClick();
        assertTrue(favourite.isSelected());
        assertTrue(AppManager.shared().checkFavoritesCode(1007, 1022));
        assertEquals("1000 1 1007 1022 市厅 龙头 1 2;", favourites());

        // Reopening the same route shows the star selected from the stored row; a second click
        // removes it.
        pathPanel().findViewById(R.id.closeButton).performClick();
        pickInto(R.id.startPointText, "市厅", "市厅");
        pickInto(R.id.finishPointText, "용두", "龙头");
        waitForRoute("7");
        assertTrue(favourite.isSelected());
        favourite.performClick();
        assertFalse(favourite.isSelected());
        assertFalse(AppManager.shared().checkFavoritesCode(1007, 1022));
        assertEquals("", favourites());

        pathPanel().findViewById(R.id.pathTypeButton2).performClick();
        waitForRoute("13");
        // Sharing the opt 1 route builds a link whose url parameter is the encoded path with PIDs
        // 1201 and 1215, lng=cn and cid; copy puts exactly that text on the clipboard and shows a
        // toast.
        pathPanel().findViewById(R.id.shereButton).performClick();
        AlertShereDialog share = shown(AlertShereDialog.class);
        String link = "https://map.metro-app.example/share_link.html?url=%2Fssubway%2F1201%2F1215%3Flng%3Dcn%26opt%3D1%26cid%3D1000";
        assertEquals(link, text(share.getWindow().getDecorView(), R.id.urlTextView));
        share.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.링크복사완료), ShadowToast.getTextOfLatestToast());

        // No map app is installed here, so the walk map opens its web page. The walk link, as
        // logged, has its names encoded and its points in plain decimals in any locale.
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, so this would expose coordinates formatted by
        // locale; finally restores the default for the tests that follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            pathPanel().findViewById(R.id.pathMapButton).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        // The started intent opens the web map page, while the walk link built for it is read from
        // the last analytics event's target_url.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.metro-guide.example/app/map/", web.getDataString());
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(activity).getEvents();
        String walk = events.get(events.size() - 1).params.getString("target_url");
        // Four dot-decimal coordinates, then both names percent-encoded as UTF-8.
        assertTrue(walk, walk.matches("https://map\\.metro-app\\.example/swalk(/\\d+\\.\\d+){4}\\?n1=%E5%B8%82%E5%8E%85&n2=%E9%BE%99%E5%A4%B4"));
    }
}
