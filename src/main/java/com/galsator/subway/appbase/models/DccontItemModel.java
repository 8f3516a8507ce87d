package com.galsator.subway.appbase.models;

/**
 * One content item of a dccont tab; the field names are the JSON keys.
 */
public class DccontItemModel {
    /**
     * Each field stays null when its key is absent, so every getter here may return null.
     */
    String cate = null;
    String title = null;
    String brief = null;
    String sptext = null;
    String img = null;
    String url = null;

    public String getCate() {
        return cate;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getSptext() {
        return sptext;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
