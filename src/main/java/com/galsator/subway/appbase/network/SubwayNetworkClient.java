package com.galsator.subway.appbase.network;

import android.os.Handler;
import android.os.Looper;

import com.galsator.subway.ApiUrl;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Both services in one type. getSubwayApiClient() is based on ApiUrl.SUBWAY_API_URL (use its
 * SubwayApiService methods), getSubwayMapClient() on ApiUrl.SUBWAY_MAP_URL (use its
 * SubwayMapService methods).
 */
public interface SubwayNetworkClient extends SubwayApiService, SubwayMapService {

    static SubwayNetworkClient getSubwayApiClient() {
        return Clients.apiClient;
    }

    static SubwayNetworkClient getSubwayMapClient() {
        return Clients.mapClient;
    }

    /**
     * Builds each client once, when either is first asked for.
     */
    final class Clients {
        /**
         * The JVM runs these initialisers once, even when threads race to the first call. An
         * invalid base URL makes Retrofit throw here, and then neither getter works.
         */
        static final SubwayNetworkClient apiClient = create(ApiUrl.SUBWAY_API_URL);
        static final SubwayNetworkClient mapClient = create(ApiUrl.SUBWAY_MAP_URL);

        private Clients() {
        }

        /**
         * Answers are handed to the main thread, where the callers touch their views.
         */
        private static SubwayNetworkClient create(String baseUrl) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // Both service interfaces are on each client. A method called on the client with the
            // other base URL still compiles, but it requests from the wrong host.
            return retrofit.create(SubwayNetworkClient.class);
        }
    }
}
