/*
 * Robolectric tests of the travel tips screen opened from the main screen's first map icon. The
 * screen loads tabs, a list and an ad carousel from the server and hides its progress dialog when
 * done, including when the request fails. Links on the app's own host open in DccontWebActivity,
 * started for a result. Other links go to a browser with ACTION_VIEW. The web screen's close-all
 * result also finishes the tips screen.
 */
package com.galsator.subway.appbase;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galsator.subway.ApiUrl;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.SimpleProgressDialog;
import com.galsator.subway.appbase.popupview.dccontintoview.DccontInfoActivity;
import com.galsator.subway.appbase.popupview.dccontintoview.DccontWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DccontTest extends AppTestBase {
    /**
     * Expected URLs start with this host, which is what separates in-app pages from browser links.
     */
    private static final String HOST = ApiUrl.SUBWAY_MAP_URL;

    private static String rowTitle(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void travelTipsListTabsBannersAndLinks() {
        MainActivity main = startMain();
        main.findViewById(R.id.mapIconButton1).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(DccontInfoActivity.class.getName(), start.getComponent().getClassName());
        // The test builds the activity itself from the recorded intent, because Robolectric does
        // not launch it.
        DccontInfoActivity tips = Robolectric.buildActivity(DccontInfoActivity.class, start).setup().get();
        ViewGroup tabs = tips.findViewById(R.id.tabMainView);
        ListView list = tips.findViewById(R.id.listView);
        // The screen is ready once three tabs and two rows exist.
        waitFor(() -> tabs.getChildCount() == 3 && list.getChildCount() == 2);
        assertFalse(dialog(SimpleProgressDialog.class).isShowing());
        assertEquals("美食", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("怎样坐地铁", rowTitle(list, 0));
        assertEquals("交通卡怎么充值", rowTitle(list, 1));

        tabs.getChildAt(1).performClick();
        // The second tab's category has a single row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("车站附近的小吃", rowTitle(list, 0));
        tabs.getChildAt(0).performClick();
        waitFor(() -> list.getChildCount() == 2);

        // Another host opens the browser.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent browser = shadowOf(tips).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/travel/card", browser.getDataString());

        // The carousel pages the two ads; the shown one (ad 1) is on the app's host.
        ViewPager pager = (ViewPager) ((ViewGroup) tips.findViewById(R.id.loopViewPager)).getChildAt(0);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.bannerView).getVisibility());
        // The pager may loop over many positions; modulo 2 gives index 0, the first of the two
        // ads.
        assertEquals(0, pager.getCurrentItem() % 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset, so
            // only the visible ad is clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        // In-app pages are started for a result so the tips screen can react to how they close.
        Intent ad = shadowOf(tips).getNextStartedActivityForResult().intent;
        assertEquals(DccontWebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(HOST + "dccont/ad/1", ad.getStringExtra("urlPath"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(tips).getNextStartedActivityForResult().intent;
        assertEquals(HOST + "dccont/item/1", page.getStringExtra("urlPath"));
        DccontWebActivity web = Robolectric.buildActivity(DccontWebActivity.class, page).setup().get();
        // The web activity loads the urlPath extra into its WebView.
        assertEquals(HOST + "dccont/item/1", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Close-all returns 900, which closes the tips screen as well.
        web.findViewById(R.id.closeButton).performClick();
        assertEquals(900, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
        // Robolectric does not deliver results on its own, so the result is handed to the tips
        // screen by hand.
        shadowOf(tips).receiveResult(page, shadowOf(web).getResultCode(), null);
        assertTrue(tips.isFinishing());
    }

    @Test
    public void failedRequestClosesTheProgress() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.mapIconButton1).performClick();
        // The server stops after the click but before the tips screen is built, so its request
        // fails.
        server.stop();
        try {
            DccontInfoActivity tips = Robolectric.buildActivity(DccontInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            SimpleProgressDialog progress = dialog(SimpleProgressDialog.class);
            // The progress dialog must close on failure, leaving the list empty.
            waitFor(() -> !progress.isShowing());
            assertEquals(0, ((ListView) tips.findViewById(R.id.listView)).getChildCount());
        } finally {
            // Restarted in finally so later tests still have a server.
            restartServer();
        }
    }
}
