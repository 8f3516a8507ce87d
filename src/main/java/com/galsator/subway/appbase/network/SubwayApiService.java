/*
 * Declares the Retrofit calls for route search, the spcont and dccont contents, and an arbitrary
 * URL check. The relative paths resolve against the base URL of whatever Retrofit instance creates
 * the interface.
 */
package com.galsator.subway.appbase.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface SubwayApiService {
    /**
     * Sends the six arguments as form-encoded POST fields, each as a string, and parses the reply
     * into a RoutesResult.
     */
    @FormUrlEncoded
    @POST("routesubway")
    Call<RoutesResult> getRouteSubway(@Field("opt") String opt,
                                 @Field("ssid") String ssid,
                                 @Field("esid") String esid,
                                 @Field("outType") String outType,
                                 @Field("no_points") String no_points,
                                 @Field("output") String output);

    @GET("spcont")
    Call<BannerResult> getSpcont();

    @GET("dccont")
    Call<DccontResult> getDccont();

    @GET
    Call<ResponseBody> getCheckUrl(@Url String url);
}
