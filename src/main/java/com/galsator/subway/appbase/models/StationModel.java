package com.galsator.subway.appbase.models;

/**
 * One station of a route leg, read by Gson from the routesubway answer; the field names are the
 * JSON keys. x and y are the station's longitude and latitude.
 */
public class StationModel {
    /**
     * A key missing from the answer leaves its field at the default written here: 0 for the
     * numbers, null for the strings.
     */
    int sid = 0;
    double x = 0;
    double y = 0;
    String name = null;
    String name_kr = null;
    String st_number = null;
    String time_desc = null;

    public int getSid() {
        return sid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getName() {
        return name;
    }

    public String getName_kr() {
        return name_kr;
    }

    public String getSt_number() {
        return st_number;
    }

    public String getTime_desc() {
        return time_desc;
    }
}
