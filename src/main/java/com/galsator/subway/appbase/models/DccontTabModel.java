package com.galsator.subway.appbase.models;

import java.util.ArrayList;

/**
 * One tab of the dccont answer: its name and its content items; the field names are the JSON
 * keys.
 */
public class DccontTabModel {
    String name = null;
    /**
     * null, not an empty list, when the answer has no list_data key; check before iterating.
     */
    ArrayList<DccontItemModel> list_data = null;

    public String getName() {
        return name;
    }

    public ArrayList<DccontItemModel> getList_data() {
        return list_data;
    }
}
