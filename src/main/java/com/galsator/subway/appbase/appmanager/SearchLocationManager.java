package com.galsator.subway.appbase.appmanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galsator.subway.appbase.alertdialog.AlertLocationMsgDialog;
import com.galsator.subway.appbase.models.DBHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Finds the stations around the user: takes one location fix from GPS or the network, then lists
 * the nearby stations of the current area, nearest first, each with a "distance" text. The
 * location message dialog shows while it searches. Every callback arrives on the main thread,
 * after searchLocationUpdates has returned.
 */
public class SearchLocationManager {

    public interface SearchLocationListener {
        void onSearchLocationListener(ArrayList<Bundle> arr);
        void onFailedLocationListener();
        void onCancelLocationListener();
    }

    /**
     * A no-op listener stands in for null, so searchLocationListener is never null.
     */
    private static final SearchLocationListener NULL_LOCATION_LISTENER = new SearchLocationListener() {
        @Override
        public void onSearchLocationListener(ArrayList<Bundle> arr) {
        }

        @Override
        public void onFailedLocationListener() {
        }

        @Override
        public void onCancelLocationListener() {
        }
    };

    /**
     * A last known fix younger than this is used at once instead of waiting for a new one.
     */
    private static final long LAST_LOCATION_AGE = 2 * 60 * 1000;

    /**
     * initLocation must run before searchLocationUpdates, which reads locationManager without a
     * null check.
     */
    Context mContext = null;
    LocationManager locationManager = null;
    AlertLocationMsgDialog msgDialog = null;
    /**
     * Every result is posted to this handler, so stopLocationUpdates can drop pending ones all at
     * once.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    SearchLocationListener searchLocationListener = NULL_LOCATION_LISTENER;
    /**
     * Guards every callback: a fix or posted result that arrives after a stop or a cancel is
     * ignored.
     */
    boolean isSearching = false;
    int maxCount = 0;

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Several providers may report. The first fix clears the flag and removes the updates,
            // so later fixes are ignored.
            if (isSearching) {
                stopLocationUpdates();
                searchStationList(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public void initLocation(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * null resets the listener to the no-op default.
     */
    public void setSearchLocationListener(SearchLocationListener listener) {
        if (listener == null) {
            searchLocationListener = NULL_LOCATION_LISTENER;
        } else {
            searchLocationListener = listener;
        }
    }

    /**
     * Starts one search that reports at most maxCount stations. A search still running is stopped
     * first.
     */
    public void searchLocationUpdates(int maxCount) {
        // Stopping first also dismisses an earlier dialog and drops its pending posts, so an old
        // search cannot report into the new one.
        stopLocationUpdates();
        this.maxCount = maxCount;
        isSearching = true;

        msgDialog = new AlertLocationMsgDialog(mContext, new AlertLocationMsgDialog.OnResultListener() {
            @Override
            public void OnCancel(boolean result) {
                // The dialog can report a cancel more than once (a second tap while it closes);
                // only the first one stops a running search. The dialog closes itself with its
                // animation.
                if (isSearching) {
                    // Cleared before stopLocationUpdates so the dialog, already closing itself, is
                    // not dismissed a second time.
                    msgDialog = null;
                    stopLocationUpdates();
                    searchLocationListener.onCancelLocationListener();
                }
            }
        });
        msgDialog.show();

        // GPS before network. An empty list means no provider is enabled and leads to the failure
        // callback below.
        ArrayList<String> providers = new ArrayList<>();
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }

        try {
            Location lastLocation = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Among the providers, the newest last known fix wins.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }

            // For example, a fix 90 s old (90000 < 120000 ms) is used at once, while one 3 minutes
            // old waits for a fresh fix.
            if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < LAST_LOCATION_AGE) {
                final Location location = lastLocation;
                // Posted, not called directly, so the listener always hears after
                // searchLocationUpdates has returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSearching) {
                            stopLocationUpdates();
                            searchStationList(location);
                        }
                    }
                });
                return;
            }

            for (String provider : providers) {
                // A minimum time and distance of 0 ask for fixes as fast as possible. They arrive
                // on the main looper, and the first one ends the search.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission.
            providers.clear();
        }

        // Empty either without permission or with no provider enabled. The failure is still
        // reported through a post, like every other result.
        if (providers.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSearching) {
                        stopLocationUpdates();
                        searchLocationListener.onFailedLocationListener();
                    }
                }
            });
        }
    }

    /**
     * Stops the search and closes the dialog without reporting to the listener.
     */
    public void cancelLocationUpdates() {
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {
        isSearching = false;
        // The null token removes every pending post on this handler, both results and failures.
        mainHandler.removeCallbacksAndMessages(null);
        // Null until initLocation runs, so a stop before that is harmless.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (msgDialog != null) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    /**
     * Stations of the current area around the fix, nearest first, at most maxCount of them.
     */
    private void searchStationList(Location location) {
        // Each row must carry LATITUDE and LONGITUDE as numeric text, since parseDouble throws on
        // anything else.
        ArrayList<Bundle> arrStation = DBHandler.shared().getArrStationLocation((float) location.getLatitude(), (float) location.getLongitude());

        // Bundle keeps identity equals and hashCode, so each row gets its own entry even when two
        // rows hold the same values.
        final HashMap<Bundle, Float> distanceMap = new HashMap<>();
        // results[0] receives the distance in metres; the one array is reused for every row.
        float[] results = new float[1];
        for (Bundle bundle : arrStation) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    Double.parseDouble(bundle.getString("LATITUDE")), Double.parseDouble(bundle.getString("LONGITUDE")), results);
            distanceMap.put(bundle, results[0]);
        }
        Collections.sort(arrStation, new Comparator<Bundle>() {
            @Override
            public int compare(Bundle b1, Bundle b2) {
                return Float.compare(distanceMap.get(b1), distanceMap.get(b2));
            }
        });

        // A maxCount larger than the row count takes all rows, and 0 gives an empty list. A
        // negative maxCount throws.
        List<Bundle> arrNearby = arrStation.subList(0, Math.min(maxCount, arrStation.size()));
        // subList is a view of arrStation; copying it hands the listener a list of its own.
        ArrayList<Bundle> arr = new ArrayList<>(arrNearby);
        for (Bundle bundle : arr) {
            float distance = distanceMap.get(bundle);
            // e.g. 350m below one kilometre, 1.2km from there on.
            if (distance < 1000) {
                // The cast truncates, so 999.9 m shows as "999m".
                bundle.putString("distance", String.format(Locale.US, "%dm", (int) distance));
            } else {
                // Rounded to one decimal, e.g. 1260 m becomes "1.3km".
                bundle.putString("distance", String.format(Locale.US, "%.1fkm", distance / 1000));
            }
        }

        // Always on the main thread, from either the location listener or a posted runnable.
        searchLocationListener.onSearchLocationListener(arr);
    }
}
