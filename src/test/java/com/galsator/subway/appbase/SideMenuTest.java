/*
 * Checks that side menu items start the expected activity or view intent. The pick helper opens
 * the menu, taps one item, checks that the menu closed and returns the next started intent, so
 * consecutive picks read the started intents in order.
 */
package com.galsator.subway.appbase;

import android.content.Intent;
import android.view.View;

import com.galsator.subway.R;
import com.galsator.subway.appbase.popupview.favoritesview.FavoritesActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SideMenuTest extends AppTestBase {

    /**
     * The two visibility checks prove the menu was open before the tap and hidden after it. The
     * 300 ms looper run before the second check gives the menu time to close.
     */
    private static Intent pick(MainActivity activity, int item) {
        activity.findViewById(R.id.sideMenuButton).performClick();
        assertEquals(View.VISIBLE, activity.sideMenuSubView.getVisibility());
        activity.sideMenuSubView.findViewById(item).performClick();
        runLooper(300);
        assertEquals(View.GONE, activity.sideMenuSubView.getVisibility());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuItemsOpenFavouritesAndLinks() {
        MainActivity activity = startMain();
        // Drops intents started during start-up, so the first pick reads the favourites intent and
        // not an earlier one.
        shadowOf(activity).clearNextStartedActivities();

        assertEquals(FavoritesActivity.class.getName(), pick(activity, R.id.itemButton01).getComponent().getClassName());

        Intent link = pick(activity, R.id.itemSubButton01);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.metro-guide.example/contents/traffic_info_detail.html?id=1259", link.getDataString());

        Intent noMapApp = pick(activity, R.id.itemSubButton02);
        assertEquals(Intent.ACTION_VIEW, noMapApp.getAction());
        assertEquals("https://www.metro-guide.example/app/map/", noMapApp.getDataString());
    }
}
