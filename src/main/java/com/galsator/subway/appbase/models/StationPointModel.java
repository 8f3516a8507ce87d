/*
 * Describes a station point by integer ids, an x and y position, a LIDS string, three name strings
 * and an SNUMS string, plus a separate currentLid value. It can be filled from another instance
 * with setPointModel or from an Android Bundle with setPointData. Both of these call clearData
 * first, so no stale value from an earlier station remains. Neither clearData nor the two fill
 * methods touch currentLid, so that value survives a reset or reload.
 */
package com.galsator.subway.appbase.models;

import android.os.Bundle;

public class StationPointModel {
    int PID = 0;
    int SID = 0;
    int TID = 0;
    int PT_X = 0;
    int PT_Y = 0;
    String LIDS = null;
    String NAME = null;
    String NAME_ETC = null;
    String NAME_KR = null;
    String SNUMS = null;

    /**
     * Kept apart from the station data: clearData does not reset it, and setPointModel and
     * setPointData do not copy it.
     */
    int currentLid = 0;

    public StationPointModel() {
        clearData();
    }

    /**
     * Resets every station field except currentLid.
     */
    public void clearData() {
        PID = 0;
        SID = 0;
        TID = 0;
        PT_X = 0;
        PT_Y = 0;
        LIDS = null;
        NAME = null;
        NAME_ETC = null;
        NAME_KR = null;
        SNUMS = null;
    }

    /**
     * Clears first, so a null source leaves a blank point instead of the previous station. The
     * copy reads through the source's getters, and it leaves this instance's currentLid unchanged.
     */
    public void setPointModel(StationPointModel model) {
        clearData();
        if (model == null) {
            return;
        }

        PID = model.getPID();
        SID = model.getSID();
        TID = model.getTID();
        PT_X = model.getPT_X();
        PT_Y = model.getPT_Y();
        LIDS = model.getLIDS();
        NAME = model.getNAME();
        NAME_ETC = model.getNAME_ETC();
        NAME_KR = model.getNAME_KR();
        SNUMS = model.getSNUMS();
    }

    /**
     * Only eight keys are read from the Bundle. NAME_KR and SNUMS stay null after the clear.
     * Bundle.getInt returns 0 for a missing key and getString returns null, so a partial Bundle
     * gives zeros and nulls instead of an error. For example, a Bundle holding only "SID" = 5
     * gives SID 5 and every other field 0 or null.
     */
    public void setPointData(Bundle data) {
        clearData();
        if (data == null) {
            return;
        }

        PID = data.getInt("PID");
        SID = data.getInt("SID");
        TID = data.getInt("TID");
        PT_X = data.getInt("PT_X");
        PT_Y = data.getInt("PT_Y");
        LIDS = data.getString("LIDS");
        NAME = data.getString("NAME");
        NAME_ETC = data.getString("NAME_ETC");
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public int getSID() {
        return SID;
    }

    public void setSID(int SID) {
        this.SID = SID;
    }

    public int getTID() {
        return TID;
    }

    public void setTID(int TID) {
        this.TID = TID;
    }

    public int getPT_X() {
        return PT_X;
    }

    public void setPT_X(int PT_X) {
        this.PT_X = PT_X;
    }

    public int getPT_Y() {
        return PT_Y;
    }

    public void setPT_Y(int PT_Y) {
        this.PT_Y = PT_Y;
    }

    public String getLIDS() {
        return LIDS;
    }

    public void setLIDS(String LIDS) {
        this.LIDS = LIDS;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getNAME_ETC() {
        return NAME_ETC;
    }

    public void setNAME_ETC(String NAME_ETC) {
        this.NAME_ETC = NAME_ETC;
    }

    public String getNAME_KR() {
        return NAME_KR;
    }

    public void setNAME_KR(String NAME_KR) {
        this.NAME_KR = NAME_KR;
    }

    public String getSNUMS() {
        return SNUMS;
    }

    public void setSNUMS(String SNUMS) {
        this.SNUMS = SNUMS;
    }

    public int getCurrentLid() {
        return currentLid;
    }

    public void setCurrentLid(int currentLid) {
        this.currentLid = currentLid;
    }
}
