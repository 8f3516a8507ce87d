/*
 * Holds the response of SubwayApiService.getSpcont. It has a command name and version, a numeric
 * result_err with a result_msg, and a data map from string keys to lists of BannerModel. Every
 * field starts as null, or 0 for result_err, until it is set, and this class does not check
 * result_err against data. Fields are protected and exposed through plain getters and setters.
 */
package com.galsator.subway.appbase.network;

import com.galsator.subway.appbase.models.BannerModel;

import java.util.ArrayList;
import java.util.Map;

public class BannerResult {
    protected String command;
    protected String command_version;
    /**
     * Each key maps to its own list of banners. A key missing from the response is simply absent
     * from the map, and the map itself is null if it was never set.
     */
    protected Map<String, ArrayList<BannerModel>> data;
    protected int result_err;
    protected String result_msg;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand_version() {
        return command_version;
    }

    public void setCommand_version(String command_version) {
        this.command_version = command_version;
    }

    public Map<String, ArrayList<BannerModel>> getData() {
        return data;
    }

    public void setData(Map<String, ArrayList<BannerModel>> data) {
        this.data = data;
    }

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
}
