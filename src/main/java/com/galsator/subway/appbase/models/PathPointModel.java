/*
 * Holds the values of one route list row as plain fields, each with a getter and a setter and no
 * other logic. The code that builds the list fills them in, and the list reads them back. Numbers
 * start at 0, flags at false and strings at null until set.
 */
package com.galsator.subway.appbase.models;

/**
 * One row of the route list, built from a TransitModel and one of its stations. cellType 1 is a
 * leg's header row, 2 its end row, and 0 (the default) a station in between.
 */
public class PathPointModel {
    /**
     * Nothing checks what setCellType receives, so callers must keep to the three codes in the
     * class comment.
     */
    int cellType = 0;
    /**
     * Both flags are set independently of cellType; nothing here ties them together.
     */
    boolean isShowList = false;
    boolean isTransfer = false;
    int lid = 0;
    int sid = 0;
    /**
     * A plain int with no link to the number of rows; it holds whatever the builder sets.
     */
    int station_count = 0;
    double x = 0;
    double y = 0;
    /**
     * Strings stay null until set, so every reader of a getter here must allow for null.
     */
    String name = null;
    String nameKr = null;
    String st_number = null;
    String line_name = null;
    String time_desc = null;
    String total_time_desc = null;
    String trans_gate_desc = null;
    String trans_walk_time_desc = null;

    public int getCellType() {
        return cellType;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public boolean isShowList() {
        return isShowList;
    }

    public void setShowList(boolean isShowList) {
        this.isShowList = isShowList;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean isTransfer) {
        this.isTransfer = isTransfer;
    }

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getStation_count() {
        return station_count;
    }

    public void setStation_count(int station_count) {
        this.station_count = station_count;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameKr() {
        return nameKr;
    }

    public void setNameKr(String nameKr) {
        this.nameKr = nameKr;
    }

    public String getSt_number() {
        return st_number;
    }

    public void setSt_number(String st_number) {
        this.st_number = st_number;
    }

    public String getLine_name() {
        return line_name;
    }

    public void setLine_name(String line_name) {
        this.line_name = line_name;
    }

    public String getTime_desc() {
        return time_desc;
    }

    public void setTime_desc(String time_desc) {
        this.time_desc = time_desc;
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

    /**
     * Like every setter here, it stores the value as given, null included, with no check.
     */
    public void setTrans_walk_time_desc(String trans_walk_time_desc) {
        this.trans_walk_time_desc = trans_walk_time_desc;
    }
}
