package com.galsator.subway.appbase.models;

/**
 * One banner of the dccont ad list; the field names are the JSON keys.
 */
public class DccontAdModel {
    /**
     * Any key missing from the JSON leaves its field null.
     */
    String title = null;
    String img = null;
    String url = null;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
