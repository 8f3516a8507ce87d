/*
 * Holds one route-search result: integer totals for stops, card fare, cash fare, distance, time
 * and transfers, a display string for four of those totals, and an ordered list of TransitModel
 * legs. RoutesResult carries it as its data field. SearchPathModel.setSearchDataModel copies every
 * field except the list by reading the package-private fields directly. The constructor builds the
 * list before calling clearData, and clearData later empties that same list in place.
 */
package com.galsator.subway.appbase.models;

import java.util.ArrayList;

public class SearchDataModel {
    /**
     * Package-private rather than private so that SearchPathModel, in the same package, can copy
     * these fields without going through the getters.
     */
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
     * The ordered legs of the route; it must be non-null whenever clearData runs, because
     * clearData calls clear() on it.
     */
    ArrayList<TransitModel> transits = null;

    public SearchDataModel() {
        // The list has to exist before clearData runs; calling clearData first would throw a
        // NullPointerException on transits.clear().
        transits = new ArrayList<TransitModel>();
        clearData();
    }

    /**
     * Resets every total to 0 and every description to null, and empties the list so the model can
     * be reused for another search.
     */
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
        // Empties the existing list rather than replacing it, so a list reference a caller got
        // earlier from getTransits also becomes empty.
        transits.clear();
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getStation_count() {
        return station_count;
    }

    public void setStation_count(int station_count) {
        this.station_count = station_count;
    }

    public int getTotal_card_pay() {
        return total_card_pay;
    }

    public void setTotal_card_pay(int total_card_pay) {
        this.total_card_pay = total_card_pay;
    }

    public int getTotal_cash_pay() {
        return total_cash_pay;
    }

    public void setTotal_cash_pay(int total_cash_pay) {
        this.total_cash_pay = total_cash_pay;
    }

    public int getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(int total_distance) {
        this.total_distance = total_distance;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getTrans_count() {
        return trans_count;
    }

    public void setTrans_count(int trans_count) {
        this.trans_count = trans_count;
    }

    public String getTotal_card_pay_desc() {
        return total_card_pay_desc;
    }

    public void setTotal_card_pay_desc(String total_card_pay_desc) {
        this.total_card_pay_desc = total_card_pay_desc;
    }

    public String getTotal_cash_pay_desc() {
        return total_cash_pay_desc;
    }

    public void setTotal_cash_pay_desc(String total_cash_pay_desc) {
        this.total_cash_pay_desc = total_cash_pay_desc;
    }

    public String getTotal_distance_desc() {
        return total_distance_desc;
    }

    public void setTotal_distance_desc(String total_distance_desc) {
        this.total_distance_desc = total_distance_desc;
    }

    public String getTotal_time_desc() {
        return total_time_desc;
    }

    public void setTotal_time_desc(String total_time_desc) {
        this.total_time_desc = total_time_desc;
    }

    /**
     * Returns the live list, so any change a caller makes to it changes this model too.
     */
    public ArrayList<TransitModel> getTransits() {
        return transits;
    }

    /**
     * Stores the caller's list itself, not a copy. If null is passed, a later clearData call
     * throws a NullPointerException.
     */
    public void setTransits(ArrayList<TransitModel> transits) {
        this.transits = transits;
    }
}
