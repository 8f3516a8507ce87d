/*
 * Keeps a detached copy of a route's summary totals and their description strings, without the
 * list of legs. Its only setter is setSearchDataModel, and there are getters only for reading the
 * values. A later change to the source SearchDataModel is not reflected here until
 * setSearchDataModel is called again.
 */
package com.galsator.subway.appbase.models;

public class SearchPathModel {
    int cid = 0;
    int station_count = 0;
    int total_card_pay = 0;
    int total_cash_pay = 0;
    int total_distance = 0;
    int total_time = 0;
    int trans_count = 0;
    String total_card_pay_desc = null;
    String total_cash_pay_desc = null;
    String total_distance_desc = null;
    String total_time_desc = null;

    /**
     * Sets the same zero and null values that the field initializers already give, so a new
     * instance starts out as an empty summary.
     */
    public SearchPathModel() {
        clearData();
    }

    public void clearData() {
        cid = 0;
        station_count = 0;
        total_card_pay = 0;
        total_cash_pay = 0;
        total_distance = 0;
        total_time = 0;
        trans_count = 0;
        total_card_pay_desc = null;
        total_cash_pay_desc = null;
        total_distance_desc = null;
        total_time_desc = null;
    }

    /**
     * Copies the eleven scalar fields one by one from the source model's package-private fields.
     * The transit list is left out. A null source resets this instance through clearData, so a
     * failed search shows as all zeros and null descriptions. The String fields are shared by
     * reference, which is harmless because Java strings are immutable.
     */
    public void setSearchDataModel(SearchDataModel model) {
        if (model == null) {
            clearData();
        } else {
            cid = model.cid;
            station_count = model.station_count;
            total_card_pay = model.total_card_pay;
            total_cash_pay = model.total_cash_pay;
            total_distance = model.total_distance;
            total_time = model.total_time;
            trans_count = model.trans_count;
            total_card_pay_desc = model.total_card_pay_desc;
            total_cash_pay_desc = model.total_cash_pay_desc;
            total_distance_desc = model.total_distance_desc;
            total_time_desc = model.total_time_desc;
        }
    }

    public int getCid() {
        return cid;
    }

    public int getStation_count() {
        return station_count;
    }

    public int getTotal_card_pay() {
        return total_card_pay;
    }

    public int getTotal_cash_pay() {
        return total_cash_pay;
    }

    public int getTotal_distance() {
        return total_distance;
    }

    public int getTotal_time() {
        return total_time;
    }

    public int getTrans_count() {
        return trans_count;
    }

    public String getTotal_card_pay_desc() {
        return total_card_pay_desc;
    }

    public String getTotal_cash_pay_desc() {
        return total_cash_pay_desc;
    }

    public String getTotal_distance_desc() {
        return total_distance_desc;
    }

    public String getTotal_time_desc() {
        return total_time_desc;
    }
}
