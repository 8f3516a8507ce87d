/*
 * Represents one leg of a route: a line id, whether the leg is a transfer, a station count, the
 * line name, description strings for time, gate and walking time, and the ordered StationModel
 * stops. The isShowList flag travels with the leg data. SearchDataModel holds these legs in order
 * in its transits list.
 */
package com.galsator.subway.appbase.models;

import java.util.ArrayList;

public class TransitModel {
    /**
     * A display toggle stored with the leg. Unlike StationPointModel's currentLid, it is reset by
     * clearData.
     */
    boolean isShowList = false;
    int lid = 0;
    boolean isTransfer = false;
    /**
     * Stored on its own. Nothing in this class keeps it equal to stations.size().
     */
    int station_count = 0;
    String line_name = null;
    String total_time_desc = null;
    String trans_gate_desc = null;
    String trans_walk_time_desc = null;
    ArrayList<StationModel> stations = null;


    /**
     * The station list is created before clearData, because clearData calls stations.clear().
     */
    public TransitModel() {
        stations = new ArrayList<StationModel>();
        clearData();
    }

    /**
     * Empties the existing station list in place, so references a caller got earlier from
     * getStations also become empty.
     */
    public void clearData() {
        lid = 0;
        isTransfer = false;
        station_count = 0;
        isShowList = false;
        line_name = null;
        total_time_desc = null;
        trans_gate_desc = null;
        trans_walk_time_desc = null;
        stations.clear();
    }

    public boolean isShowList() {
        return isShowList;
    }

    public void setShowList(boolean isShowList) {
        this.isShowList = isShowList;
    }

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean isTransfer) {
        this.isTransfer = isTransfer;
    }

    public int getStation_count() {
        return station_count;
    }

    public void setStation_count(int station_count) {
        this.station_count = station_count;
    }

    public String getLine_name() {
        return line_name;
    }

    public void setLine_name(String line_name) {
        this.line_name = line_name;
    }

    public String getTotal_time_desc() {
        return total_time_desc;
    }

    public void setTotal_time_desc(String total_time_desc) {
        this.total_time_desc = total_time_desc;
    }

    public String getTrans_gate_desc() {
        return trans_gate_desc;
    }

    public void setTrans_gate_desc(String trans_gate_desc) {
        this.trans_gate_desc = trans_gate_desc;
    }

    public String getTrans_walk_time_desc() {
        return trans_walk_time_desc;
    }

    public void setTrans_walk_time_desc(String trans_walk_time_desc) {
        this.trans_walk_time_desc = trans_walk_time_desc;
    }

    public ArrayList<StationModel> getStations() {
        return stations;
    }

    /**
     * Replaces the list by reference. If null is passed, a later clearData throws a
     * NullPointerException.
     */
    public void setStations(ArrayList<StationModel> stations) {
        this.stations = stations;
    }
}
