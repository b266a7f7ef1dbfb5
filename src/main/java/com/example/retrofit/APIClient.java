/*
 * Builds Retrofit clients for three API versions from one base URL and declares the GET endpoints
 * they serve. Each getter builds a fresh Retrofit with a Gson converter, stores it in the shared
 * instance field and returns it. ApiInterface is then created from that client, and every
 * parameter goes out as a query string.
 */
package com.example.retrofit;

import com.example.model.MoreAppsResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public final class APIClient {

    private static Retrofit instance = null;

    /** The server's address; a run or test points it at another machine. */
    public static String baseUrl = "https://api.example/api/";

    /**
     * Points at baseUrl plus v1/. The trailing slash lets relative paths such as getallsounds
     * append to it, as Retrofit requires. Any later getter call replaces the stored instance.
     */
    public static Retrofit getV1Client() {

        instance = new Retrofit.Builder()
                .baseUrl(baseUrl + "v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return instance;
    }

    /**
     * Same as the v1 getter but with v3/ appended.
     */
    public static Retrofit getV3Client() {

        instance = new Retrofit.Builder()
                .baseUrl(baseUrl + "v3/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return instance;
    }

    /**
     * Same as the v1 getter but with v4/ appended.
     */
    public static Retrofit getV4Client() {

        instance = new Retrofit.Builder()
                .baseUrl(baseUrl + "v4/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return instance;
    }

    public interface ApiInterface {
        @GET("getallsounds")
        Call<JsonObject> getAllSounds(@Query("Application_Id") String Application_Id);

        @GET("getallthemes")
        Call<JsonObject> getAllThemes(@Query("timestamps") String timeStamp, @Query("Application_Id") String Application_Id, @Query("page") String page, @Query("languages") String languages);

        @GET("getcategorysounds")
        Call<JsonObject> getCategorySounds(@Query("Application_Id") String Application_Id, @Query("Sound_Category_Id") String Sound_Category_Id);

        @GET("GetMoreApps")
        Call<MoreAppsResponse> getMoreApps(@Query("Application_Id") String Application_Id);

        /**
         * Uses the same getallthemes path as getAllThemes, but sends category_id instead of
         * timestamps.
         */
        @GET("getallthemes")
        Call<JsonObject> loadMore(@Query("Application_Id") String Application_Id, @Query("page") String page, @Query("languages") String languages, @Query("category_id") String category_id);

    }
}
