package com.galsator.subway;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.galsator.subway.appbase.models.BannerModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for process state, timestamp text, Bundle/JSON conversion and the stored bottom
 * banner.
 */
public class AppUtil {

    /**
     * True unless a process of this package runs with foreground importance.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // A foreground process counts if any package it lists is this one. The scan goes on after
        // a match, which does not change the result.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Today as yyyyMMdd, e.g. "20261201", so callers can parse and compare it as an int.
     */
    public static String getBannerTimeDate() {
        // A new formatter on each call, since SimpleDateFormat instances must not be shared across
        // threads. Locale.US keeps the digits ASCII for the int parse.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * The current time as yyyyMMddHHmmss, sent as the tm field of the version request.
     */
    public static String getVersionTimeDate() {
        // For example "20261201093005" for 09:30:05, in the device's time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Every value comes back as a String, whatever type it was stored with; e.g. a boolean true
     * reads as "true". Text that is not a JSON object gives an empty Bundle.
     */
    public static Bundle jsonStringToBundle(String jsonString) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns values of other types into text, e.g. 12 into "12". A nested
                // object comes through as its JSON text, and a JSON null as "null".
                bundle.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Returns null when a value cannot be written as JSON.
     */
    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                // put throws JSONException for NaN or infinite numbers, and then the whole result
                // is null, not a partial object.
                json.put(key, bundle.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    /**
     * The banner chosen for the bottom slot, or null when none is stored.
     */
    public static BannerModel getBottomBannerInfo(Context context) {
        String json = PreferenceManager.getString(context, "bottom_banner_info");
        if (json == null) {
            return null;
        }
        // Gson also returns null for the stored text "null" or an empty string, so callers must
        // test the result.
        return new Gson().fromJson(json, BannerModel.class);
    }

    public static void setBottomBannerInfo(Context context, BannerModel model) {
        // A null model is stored as the text "null", which getBottomBannerInfo reads back as null.
        PreferenceManager.setString(context, "bottom_banner_info", new Gson().toJson(model));
    }
}
