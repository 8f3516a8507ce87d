/*
 * Declares the Retrofit calls that fetch version information and two zip archives. Each call sends
 * one tm form field in a form-encoded POST.
 */
package com.galsator.subway.appbase.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SubwayMapService {
    @FormUrlEncoded
    @POST("app/subway/version.json")
    Call<VersionResult> getVersion(@Field("tm") String tm);

    /**
     * The zip archive arrives as a raw ResponseBody. The caller has to read it and close it, as
     * OkHttp requires for response bodies.
     */
    @FormUrlEncoded
    @POST("app/subway/subway_db.zip")
    Call<ResponseBody> downloadData(@Field("tm") String tm);

    @FormUrlEncoded
    @POST("app/subway/subway_map_cn.zip")
    Call<ResponseBody> downloadImage(@Field("tm") String tm);
}
