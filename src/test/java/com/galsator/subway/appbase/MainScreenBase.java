package com.galsator.subway.appbase;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galsator.subway.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Helpers for the search and route tests: the search panel, the route panel, dialogs. */
abstract class MainScreenBase extends AppTestBase {
    MainActivity activity;

    String field(int id) {
        // Searches the whole window, so fields in any panel are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    void type(String s) {
        ((EditText) activity.searchTextSubView.findViewById(R.id.searchEditText)).setText(s);
    }

    ListView searchList() {
        return activity.searchTextSubView.findViewById(R.id.listView);
    }

    /** The rows of a list as their adapter draws them, one text view per row joined by ";". */
    static String rows(ListView lv, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            for (int id : ids) {
                // The separator is ";" after the last id and a space otherwise. For example, two
                // rows with ids A and B give "a1 b1;a2 b2;".
                b.append(text(row, id)).append(id == ids[ids.length - 1] ? ";" : " ");
            }
        }
        return b.toString();
    }

    String searchRows() {
        return rows(searchList(), R.id.nameTextView, R.id.nameTextView2);
    }

    void pick(int position) {
        ListView lv = searchList();
        // Clicks with a fresh row view, then gives the screen 100 ms to react.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        runLooper(100);
    }

    /** Opens the search from a button or field, types and picks the first result. */
    void searchAndPick(int buttonId, String s) {
        activity.findViewById(buttonId).performClick();
        type(s);
        pick(0);
    }

    /** Picks a search result from the start or finish field and waits until the field shows it. */
    void pickInto(int fieldId, String typed, String shows) {
        searchAndPick(fieldId, typed);
        // The field updates after the pick, so the test waits for the expected text.
        waitFor(() -> field(fieldId).equals(shows));
    }

    View pathPanel() {
        return activity.searchPathInfoSubView;
    }

    /** Waits for the route panel to show a route with this many stations. */
    void waitForRoute(String stations) {
        // Checks the station count as well, so a panel still showing an earlier route does not
        // satisfy the wait.
        waitFor(() -> pathPanel().getVisibility() == View.VISIBLE && text(pathPanel(), R.id.valueTextView3).equals(stations));
    }

    static JsonObject serverRoute(String opt, int ssid, int esid) throws Exception {
        // The base URL comes from the subway.server property and must end with "/".
        String server = System.getProperty("subway.server", "http://localhost:8765/");
        HttpURLConnection c = (HttpURLConnection) new URL(server + "api/routesubway").openConnection();
        // Writing a body makes HttpURLConnection send a POST, here form-encoded.
        c.setDoOutput(true);
        c.getOutputStream().write(("opt=" + opt + "&ssid=" + ssid + "&esid=" + esid).getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The panel's totals against the server's own answer for the same route. */
    void assertTotals(String opt, int ssid, int esid) throws Exception {
        JsonObject d = serverRoute(opt, ssid, esid).getAsJsonObject("data");
        View p = pathPanel();
        // The distance comes in as an integer and shows as thousandths with two decimals; for
        // example, 12340 becomes "12.34".
        assertEquals(String.format("%.2f", d.get("total_distance").getAsInt() / 1000f), text(p, R.id.valueTextView1));
        assertEquals(d.get("total_time").getAsString(), text(p, R.id.valueTextView2));
        assertEquals(d.get("station_count").getAsString(), text(p, R.id.valueTextView3));
        assertEquals(d.get("trans_count").getAsString(), text(p, R.id.valueTextView4));
        assertEquals(d.get("total_card_pay").getAsString(), text(p, R.id.valueTextView5));
        assertEquals(d.get("total_cash_pay").getAsString(), text(p, R.id.valueTextView6));
    }

    /** The newest dialog of this kind still showing, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> cls) {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        // The newest dialogs are last, so the search runs backwards.
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (cls.isInstance(ds.get(i)) && ds.get(i).isShowing()) {
                return (T) ds.get(i);
            }
        }
        return null;
    }
}
