/*
 * Robolectric tests of the app's banners. They cover the home banner dialog at start, the app's
 * own bottom banner after it, "not today" dismissal, a day-long cache of the banner list, the
 * fallback when no own bottom banner exists or the list fetch fails, and links or images that fail
 * without breaking the screen. Requests to the stub server are observed by capturing its stdout
 * lines in a shared list between the @Before and @After hooks, and requested() searches them. Each
 * test seeds preferences, then simulates restarts with newProcess() followed by startMain().
 */
package com.galsator.subway.appbase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galsator.subway.AppUtil;
import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.HomeBannerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BannerTest extends AppTestBase {
    /**
     * TODAY comes from the app's own formatter. YESTERDAY subtracts 86,400,000 ms (24 hours) and
     * uses yyyyMMdd, so notTodayAndDayCache can swap one for the other inside stored strings.
     */
    private static final String TODAY = AppUtil.getBannerTimeDate();
    private static final String YESTERDAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis() - 86400000L);

    /**
     * The list is synchronized because lines may be printed from threads other than the test
     * thread. Iterating a synchronized list still needs the explicit lock taken in requested().
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private PrintStream out;

    // The server stand-in logs each request it answers on stdout; the lines are kept here.
    @Before
    public void recordRequests() {
        out = System.out;
        // The wrapper forwards to the previous stream with autoflush and intercepts only the
        // println(String) overload.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                if (line.startsWith("stubserver: ")) {
                    requests.add(line);
                }
                // Every line is still passed on, so the log output stays visible.
                super.println(line);
            }
        });
    }

    @After
    public void restoreOut() {
        // Restoring the stream stops each later test from wrapping an already wrapped stream.
        System.setOut(out);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private boolean requested(String path) {
        synchronized (requests) {
            // The path must follow a space in the logged line. Matching is by substring, so
            // "/ping/exp?adid=10" also matches adids 101 and 102.
            return requests.stream().anyMatch(r -> r.contains(" " + path));
        }
    }

    private HomeBannerDialog homeBanner() {
        // This waits until the newest dialog is a HomeBannerDialog that is showing and whose popup
        // view is visible, not merely created.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HomeBannerDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alertPopupView).getVisibility() == View.VISIBLE);
        return (HomeBannerDialog) ShadowDialog.getLatestDialog();
    }

    private String shownHomeAdid() {
        waitFor(() -> requested("/ping/exp?adid=10"));
        // The first matching line is used, which is why callers clear requests before each
        // restart. The adid is taken as exactly the three characters after "adid=", so
        // "adid=101&..." gives "101".
        String line = requests.stream().filter(r -> r.contains("/ping/exp?adid=10")).findFirst().get();
        return line.substring(line.indexOf("adid=") + 5, line.indexOf("adid=") + 8);
    }

    private void waitForBottomBanner(MainActivity activity) {
        waitFor(() -> activity.findViewById(R.id.bannerView).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.selfAdView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startShowsHomeBannerThenOwnBottomBanner() {
        MainActivity activity = startMain();
        HomeBannerDialog dialog = homeBanner();
        // The banner list was fetched from the server on this first start.
        assertTrue(requested("/api/spcont"));
        String adid = shownHomeAdid();

        dialog.findViewById(R.id.bannerImageView).performClick();
        // The expected link depends on which home banner was shown: adid 101 leads to the seoul
        // guide, any other to busan.
        assertEquals("https://www.example.com/guide/" + (adid.equals("101") ? "seoul" : "busan"),
                shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(() -> requested("/ping/clk?adid=" + adid));

        // Closing the home banner is what lets the bottom banner appear.
        dialog.findViewById(R.id.closeButton).performClick();
        waitForBottomBanner(activity);
        waitFor(() -> requested("/ping/exp?adid=201"));
        // The clickable image is a view with the same id as its container, found inside the
        // container's first child.
        View image = ((ViewGroup) activity.findViewById(R.id.selfAdView)).getChildAt(0).findViewById(R.id.selfAdView);
        image.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/card/seoul", link.getDataString());
        waitFor(() -> requested("/ping/clk?adid=201"));
    }

    @Test
    public void notTodayAndDayCache() throws Exception {
        startMain();
        String first = shownHomeAdid();
        homeBanner().findViewById(R.id.notTodayButton).performClick();
        // A successful fetch records today's date as the list's date.
        assertEquals(TODAY, PreferenceManager.getString(app(), "banner_result_time"));

        // Same day: the list comes from the cache and the other home banner shows.
        requests.clear();
        // requests is cleared first so requested() only sees what the restarted app asks for.
        newProcess();
        MainActivity second = startMain();
        String other = shownHomeAdid();
        // The first banner was dismissed for today, so the other one must show instead.
        assertNotEquals(first, other);
        assertFalse(requested("/api/spcont"));
        homeBanner().findViewById(R.id.notTodayButton).performClick();
        waitForBottomBanner(second);

        // Both dismissed today: no home banner, straight to the bottom banner.
        Dialog before = ShadowDialog.getLatestDialog();
        requests.clear();
        newProcess();
        MainActivity third = startMain();
        waitForBottomBanner(third);
        // Because the newest dialog is the same object as before, no new dialog was created in
        // this run.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(requested("/api/spcont"));

        // A day later the list is fetched again and the "not today" record no longer counts.
        PreferenceManager.setString(app(), "banner_result_time", YESTERDAY);
        // The not-today record holds TODAY's date string. Rewriting it to YESTERDAY makes it look
        // stale without knowing its other contents.
        String notToday = PreferenceManager.getString(app(), "home_banner_not_today");
        PreferenceManager.setString(app(), "home_banner_not_today", notToday.replace(TODAY, YESTERDAY));
        requests.clear();
        newProcess();
        startMain();
        homeBanner();
        assertTrue(requested("/api/spcont"));
        assertEquals(TODAY, PreferenceManager.getString(app(), "banner_result_time"));
        // A stale record is removed rather than kept.
        assertNull(PreferenceManager.getString(app(), "home_banner_not_today"));
    }

    @Test
    public void noOwnBottomBannerOrFailedListFallsBackToAdMob() throws Exception {
        // Today's cached list has no home banner and no bottom banner for area 1000.
        PreferenceManager.setString(app(), "banner_result_time", TODAY);
        // The cached list has an empty home list and a bottom list only for area 7000, so area
        // 1000 has nothing of its own.
        PreferenceManager.setString(app(), "banner_result_list", "{\"home\":[],\"bt7000\":[{\"adid\":701,\"img\":\"x\"}]}");
        MainActivity activity = startMain();
        assertFalse(ShadowDialog.getLatestDialog() instanceof HomeBannerDialog);
        // The stored action value becomes 9 here and also in the offline run below.
        assertEquals(9, PreferenceManager.getInt(activity, "iBannerActionValue"));
        assertEquals(View.GONE, activity.findViewById(R.id.bannerView).getVisibility());
        assertFalse(requested("/api/spcont"));

        // Removing the date forces a fetch, and stopping the server makes that fetch fail.
        PreferenceManager.removeKey(activity, "banner_result_time");
        server.stop();
        try {
            newProcess();
            MainActivity offline = startMain();
            waitFor(() -> PreferenceManager.getInt(offline, "iBannerActionValue") == 9);
            // Extra looper time lets any late banner work run before asserting the banner stays
            // hidden.
            runLooper(100);
            assertEquals(View.GONE, offline.findViewById(R.id.bannerView).getVisibility());
            // A failed fetch records no date, so the next start tries again.
            assertNull(PreferenceManager.getString(offline, "banner_result_time"));
        } finally {
            // The server is restarted even if an assertion fails, so later tests still have it.
            restartServer();
        }
    }

    @Test
    public void linkThatNoAppOpensOrImageThatFailsLeavesTheScreenUsable() throws Exception {
        // Today's cached list: banners with an empty link; no app here opens links at all.
        String img = "\"img\":\"http://localhost:" + PORT + "/img/b.png\"";
        // The list is cached for today so no fetch happens, and every banner url is empty.
        PreferenceManager.setString(app(), "banner_result_time", TODAY);
        PreferenceManager.setString(app(), "banner_result_list", "{\"home\":[{\"adid\":111," + img + ",\"url\":\"\"}],\"bt1000\":[{\"adid\":211," + img + ",\"url\":\"\"}]}");
        MainActivity activity = startMain();
        // With checkActivities(true), Robolectric throws when no activity resolves a started
        // intent, which stands for a device with no app that opens links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HomeBannerDialog dialog = homeBanner();
        dialog.findViewById(R.id.bannerImageView).performClick();
        // The dialog still showing after the click shows the failed launch did not take the screen
        // down.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.closeButton).performClick();
        waitForBottomBanner(activity);
        ((ViewGroup) activity.findViewById(R.id.selfAdView)).getChildAt(0).findViewById(R.id.selfAdView).performClick();

        // A home banner whose image can't be loaded goes, and the bottom banner follows.
        PreferenceManager.setString(app(), "banner_result_list", "{\"home\":[{\"adid\":112,\"img\":\"http://localhost:" + PORT + "/broken\"}],\"bt1000\":[{\"adid\":211," + img + "}]}");
        // Turned off again so the restarted app can start activities normally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        newProcess();
        MainActivity second = startMain();
        waitForBottomBanner(second);
        Dialog failed = ShadowDialog.getLatestDialog();
        // A new home banner dialog was created for the broken image, but it is not showing.
        assertTrue(failed instanceof HomeBannerDialog && failed != dialog && !failed.isShowing());
    }
}
