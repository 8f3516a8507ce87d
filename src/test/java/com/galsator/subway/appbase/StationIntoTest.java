/*
 * Tests the station details screen as the main screen opens it. openDetails selects a station by
 * PID through a local broadcast, then asks the main activity to open details, and builds that
 * activity from the intent it started. The first test covers a station on two lines, the
 * favourites toggle and the map image. The second walks the previous and next links, including a
 * branch choice dialog and a line end.
 */
package com.galsator.subway.appbase;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertMessageDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.popupview.stationintoview.StationIntoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationIntoTest extends AppTestBase {

    @Test
    public void detailsOfTransferStation() {
        MainActivity main = startMain();
        // Waits until the main screen has stored its bottom banner setting, so the details screen
        // opened later can read it.
        waitFor(() -> PreferenceManager.getString(main, "bottom_banner_info") != null);
        // System.out is captured so the wait below can find the printed request line for the map
        // image. The finally block restores it even when an assertion fails, so later tests keep
        // their output.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            // 신설동: L1 end (elevator 1, locker 0) and L2 end.
            StationIntoView into = openDetails(main, 1001);
            ViewPager pager = into.findViewById(R.id.viewPager);
            assertEquals("新设洞", text(into, R.id.stationNameView));
            // There is one page per line the station lies on, so two here.
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(View.VISIBLE, into.findViewById(R.id.iconButton02).getVisibility());
            assertEquals(View.GONE, into.findViewById(R.id.iconButton03).getVisibility());
            // Arguments run previous, next, toilet, door side, locker, elevator. Each page shows
            // the no-station text on the side where its line ends.
            assertPage(page(pager, 0), "无车站", "东庙前", "(闸机内)", "右侧", "无储物柜", "有电梯");
            assertPage(page(pager, 1), "龙头", "无车站", "(换乘通道内)", "左侧", "无储物柜", "有电梯");

            // The first tap selects the button and stores a row whose PID1 is this station; the
            // second tap clears both. get(0) and the size of 0 assume the favourites list starts
            // empty.
            View fav = into.findViewById(R.id.favoritesButton);
            fav.performClick();
            assertTrue(fav.isSelected());
            assertEquals(1001, DBHandler.shared().getArrFavoritesList().get(0).getInt("PID1"));
            fav.performClick();
            assertFalse(fav.isSelected());
            assertEquals(0, DBHandler.shared().getArrFavoritesList().size());

            // Both conditions are needed: the request answered with 200 in the captured output,
            // and the progress bar hidden. Together they ensure the image check below runs only
            // after loading ends.
            waitFor(() -> log.toString().contains("GET /simplewms/?x=127.025&y=37.5752&l=11&w=640&h=360 -> 200")
                    && into.findViewById(R.id.mapProgressBar).getVisibility() == View.INVISIBLE);
            assertNotNull(((ImageView) into.findViewById(R.id.mapImageView)).getDrawable());
            assertEquals(View.VISIBLE, into.findViewById(R.id.bannerView).getVisibility());
            assertEquals(View.VISIBLE, into.findViewById(R.id.selfAdView).getVisibility());
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void prevNextOfBranchAndEndStations() {
        MainActivity main = startMain();
        // The area has no own bottom banner: AdMob's no-fill leaves the banner hidden.
        waitFor(() -> PreferenceManager.getString(main, "bottom_banner_info") != null);
        PreferenceManager.removeKey(main, "bottom_banner_info");
        // 성수: next is the branch 건대입구 / 용답.
        StationIntoView into = openDetails(main, 1018);
        // Lets posted main-thread work run before the banner visibility checks.
        runLooper(100);
        assertEquals(View.GONE, into.findViewById(R.id.bannerView).getVisibility());
        assertEquals(View.VISIBLE, into.findViewById(R.id.admobView).getVisibility());
        ViewPager pager = into.findViewById(R.id.viewPager);
        // A branch shows both next stations in one text, joined by a comma.
        assertEquals("建大入口,龙踏", text(page(pager, 0), R.id.nextNameView));

        // Tapping a branched next link opens a choice dialog. The done button names the first
        // branch and the cancel button the second; cancel moves to the second branch.
        page(pager, 0).findViewById(R.id.nextNameView).performClick();
        Dialog choose = dialog(AlertMessageDialog.class);
        assertEquals("建大入口", text(choose, R.id.doneButton));
        assertEquals("龙踏", text(choose, R.id.cancelButton));
        choose.findViewById(R.id.cancelButton).performClick();
        runLooper(100);
        assertEquals("龙踏", text(into, R.id.stationNameView));
        // After the move, the previous link names the station just left.
        assertEquals("圣水", text(page(pager, 0), R.id.prevNameView));

        // Going back and then choosing done reaches the first branch instead.
        page(pager, 0).findViewById(R.id.prevNameView).performClick();
        runLooper(100);
        assertEquals("圣水", text(into, R.id.stationNameView));
        page(pager, 0).findViewById(R.id.nextNameView).performClick();
        dialog(AlertMessageDialog.class).findViewById(R.id.doneButton).performClick();
        runLooper(100);
        assertEquals("建大入口", text(into, R.id.stationNameView));
        // The end of the line: the no-station text, and a tap on it keeps the station.
        assertEquals("无车站", text(page(pager, 0), R.id.nextNameView));
        page(pager, 0).findViewById(R.id.nextNameView).performClick();
        runLooper(100);
        assertEquals("建大入口", text(into, R.id.stationNameView));
    }

    /**
     * Sends the station-selection broadcast and waits until the app manager holds a selected
     * point, which shows the broadcast was handled. It then asks for menu type 3 and reads the
     * intent that call started. The PID check proves the details intent is for the requested
     * station before the activity is built from it.
     */
    private StationIntoView openDetails(MainActivity main, int pid) {
        Intent pick = new Intent("com.galsator.subway.LOCAL_BROAD_CASTING");
        pick.putExtra("TYPE", "STATION_ID");
        pick.putExtra("PID", pid);
        LocalBroadcastManager.getInstance(main).sendBroadcast(pick);
        waitFor(() -> AppManager.shared().getSelectedPointLID() > 0);
        main.onSelectedMenuType(3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(pid, intent.getIntExtra("PID", 0));
        // setup() idles the looper, which never ends while the map still animates.
        runLooper(500);
        return Robolectric.buildActivity(StationIntoView.class, intent).setup().get();
    }

    /**
     * Each expected text is matched to its field by view id, not by position in the layout.
     */
    private static void assertPage(View page, String prev, String next, String toilet, String door, String locker, String elevator) {
        assertEquals(prev, text(page, R.id.prevNameView));
        assertEquals(next, text(page, R.id.nextNameView));
        assertEquals(toilet, text(page, R.id.infoTextView1));
        assertEquals(door, text(page, R.id.infoTextView2));
        assertEquals(locker, text(page, R.id.infoTextView3));
        assertEquals(elevator, text(page, R.id.infoTextView4));
    }

    /**
     * Searches the pager's children by id rather than by child order, expecting each page to carry
     * its position as its id. A position with no such child fails the test.
     */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getId() == position) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }
}
