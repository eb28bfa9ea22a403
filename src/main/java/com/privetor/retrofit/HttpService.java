package com.privetor.retrofit;

import io.a.ab;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HttpService {

    @FormUrlEncoded
    @POST
    Call<String> post(@Url String url, @FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

    /**
     * Same request as post, returned as ab instead of a Call.
     */
    @FormUrlEncoded
    @POST
    ab<String> postObservable(@Url String url, @FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

    @GET
    Call<String> get(@Url String url, @QueryMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

    @GET
    ab<String> getObservable(@Url String url, @QueryMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

}
