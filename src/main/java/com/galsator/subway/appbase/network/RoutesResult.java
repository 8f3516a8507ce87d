/*
 * Holds the response of SubwayApiService.getRouteSubway: a result_err with a result_msg, and the
 * found route as a SearchDataModel.
 */
package com.galsator.subway.appbase.network;

import com.galsator.subway.appbase.models.SearchDataModel;

public class RoutesResult {
    protected int result_err;
    protected String result_msg;
    /**
     * Null until set. SearchPathModel.setSearchDataModel accepts a null and turns it into an empty
     * summary.
     */
    protected SearchDataModel data;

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

    public SearchDataModel getData() {
        return data;
    }

    public void setData(SearchDataModel data) {
        this.data = data;
    }
}
