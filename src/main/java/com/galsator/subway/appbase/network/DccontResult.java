/*
 * Holds the response of SubwayApiService.getDccont: a result_err with a result_msg, a list of
 * DccontAdModel ads and a list of DccontTabModel tabs. Each list has its own count field. The list
 * fields stay null until they are set.
 */
package com.galsator.subway.appbase.network;

import com.galsator.subway.appbase.models.DccontAdModel;
import com.galsator.subway.appbase.models.DccontTabModel;

import java.util.ArrayList;

public class DccontResult {
    protected int result_err;
    protected String result_msg;
    /**
     * Stored apart from ad_list. Nothing in this class keeps ad_count equal to ad_list.size(), and
     * tab_count and tabs are likewise unlinked.
     */
    protected int ad_count;
    /**
     * Null until set, so a caller that reads it without a check can get a NullPointerException.
     */
    protected ArrayList<DccontAdModel> ad_list;
    protected int tab_count;
    protected ArrayList<DccontTabModel> tabs;

    public int getResult_err() {
        return result_err;
    }

    public void setResult_err(int result_err) {
        this.result_err = result_err;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public int getAd_count() {
        return ad_count;
    }

    public void setAd_count(int ad_count) {
        this.ad_count = ad_count;
    }

    public ArrayList<DccontAdModel> getAd_list() {
        return ad_list;
    }

    public void setAd_list(ArrayList<DccontAdModel> ad_list) {
        this.ad_list = ad_list;
    }

    public int getTab_count() {
        return tab_count;
    }

    public void setTab_count(int tab_count) {
        this.tab_count = tab_count;
    }

    public ArrayList<DccontTabModel> getTabs() {
        return tabs;
    }

    public void setTabs(ArrayList<DccontTabModel> tabs) {
        this.tabs = tabs;
    }
}
