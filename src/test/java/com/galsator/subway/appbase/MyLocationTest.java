/*
 * Drives the nearby-stations flow under Robolectric: the main screen's location button, the
 * GPS-off error that leads to location settings, the fine-location permission request and the
 * MyLocationActivity the main screen then starts. The first test feeds one simulated fix, then
 * checks the sorted distance list and that picking a row selects a station back on the main
 * screen. The second covers cancel, the 20-second no-fix timeout and the case where no provider is
 * on. Provider flags are set on the LocationManager before the click or the build that depends on
 * them.
 */
package com.galsator.subway.appbase;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertErrorDialog;
import com.galsator.subway.appbase.alertdialog.AlertLocationMsgDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.popupview.mylocationview.MyLocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyLocationTest extends AppTestBase {

    @Test
    public void nearbyStationsFromLocationButton() {
        MainActivity main = startMain();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS off first: the click must stop at the error dialog, and done on it must start the
        // location source settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.locationButton).performClick();
        assertEquals(main.getString(R.string.위치서비스기능을설정되어있지않습니다), text(dialog(AlertErrorDialog.class), R.id.messageView));
        dialog(AlertErrorDialog.class).findViewById(R.id.doneButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.locationButton).performClick();
        // With GPS on, the click asks for fine location only; granting in the shadow application
        // does not call back into the activity, so the result is delivered by hand afterwards.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // The granted result starts MyLocationActivity; building it from that very intent keeps
        // whatever the main screen put in it, and setup() brings it up with the searching dialog
        // showing.
        MyLocationActivity loc = Robolectric.buildActivity(MyLocationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Dialog searching = dialog(AlertLocationMsgDialog.class);
        assertTrue(searching.isShowing());
        // Near 종로3가 in Seoul; all 27 Seoul points lie in the search box.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5700);
        here.setLongitude(126.9920);
        here.setTime(System.currentTimeMillis());
        // One simulated GPS fix; runLooper then lets the queued work run so the searching dialog
        // closes and the list fills.
        shadowOf(lm).simulateLocation(here);
        runLooper(300);
        assertFalse(searching.isShowing());

        ListView list = loc.findViewById(R.id.listView);
        // The list shows 25 of the points in the box; the nearest, 钟路3街, is 44 m away.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("钟路3街", text(list, 0, R.id.nameTextView));
        assertEquals("44m", text(list, 0, R.id.distanceTextView));
        float last = 0;
        // Distances must never decrease down the list; each label is turned back into metres to
        // compare, e.g. "1.2km" becomes 1200 and "44m" becomes 44.
        for (int i = 0; i < 25; i++) {
            String d = text(list, i, R.id.distanceTextView);
            float metres = d.endsWith("km") ? Float.parseFloat(d.replace("km", "")) * 1000 : Float.parseFloat(d.replace("m", ""));
            assertTrue(d, metres >= last);
            last = metres;
        }
        // The farthest row must use the km form with one decimal, such as "2.3km", so both label
        // formats are covered.
        assertTrue(text(list, 24, R.id.distanceTextView).matches("\\d+\\.\\dkm"));

        // Tapping the nearest row finishes the location screen, and the main screen shows its
        // station sub-view with PID 1005 selected.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(loc.isFinishing());
        waitFor(() -> main.selectedStationSubView.getVisibility() == View.VISIBLE);
        assertEquals(1005, AppManager.shared().getSelectedPointData().getPID());
    }

    @Test
    public void cancelTimeoutAndFailureOfTheSearch() {
        MainActivity main = startMain();
        // Permission is granted up front, so the click leads straight to the started intent, which
        // is reused to build three fresh activities.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.locationButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        MyLocationActivity loc = Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
        // Cancel on the searching dialog ends the activity at once.
        dialog(AlertLocationMsgDialog.class).findViewById(R.id.cancelButton).performClick();
        assertTrue(loc.isFinishing());

        // No fix within 20 s.
        loc = Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
        // After 19 s the searching dialog is still up; one more second brings the timeout error,
        // so the limit is 20 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(19));
        runLooper(100);
        assertTrue(dialog(AlertLocationMsgDialog.class).isShowing());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        runLooper(100);
        assertEquals(loc.getString(R.string.위치정보를받아오지), text(dialog(AlertErrorDialog.class), R.id.messageView));
        // Done on the timeout error opens location settings, as the GPS-off error did on the main
        // screen.
        dialog(AlertErrorDialog.class).findViewById(R.id.doneButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(loc).getNextStartedActivity().getAction());

        // No provider on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both GPS and network off, a fresh activity shows a different error right away, and
        // done on it finishes the activity.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        loc = Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
        runLooper(100);
        assertEquals(loc.getString(R.string.위치정보를가져오지못했습니다), text(dialog(AlertErrorDialog.class), R.id.messageView));
        dialog(AlertErrorDialog.class).findViewById(R.id.doneButton).performClick();
        assertTrue(loc.isFinishing());
    }

    /**
     * Inflates the row at the position with no recycled view and reads the TextView with the given
     * id, so each call builds a new row.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
