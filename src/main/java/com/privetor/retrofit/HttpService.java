/*
 * Retrofit service that takes a full or relative URL on every call, so one interface serves any
 * endpoint. Each method sends string-keyed parameters, either as form fields of a POST or as query
 * parameters of a GET. It returns the body as a String, wrapped either in a Retrofit Call or in an
 * RxJava Observable.
 */
package com.privetor.retrofit;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HttpService {

    @FormUrlEncoded
    @POST
    Call<String> post(@Url String url, @FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

    /**
     * Same request as post, with a Cache-Control header ("" for none).
     */
    @FormUrlEncoded
    @POST
    Call<String> post(@Url String url, @FieldMap Map<String, String> paramsMap, @Header("Cache-Control") String cacheControl);

    /**
     * Same request as post, returned as Observable instead of a Call.
     */
    @FormUrlEncoded
    @POST
    Observable<String> postObservable(@Url String url, @FieldMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

    /**
     * The parameters are appended to the URL as query-string entries rather than sent in a body.
     */
    @GET
    Call<String> get(@Url String url, @QueryMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

    @GET
    Observable<String> getObservable(@Url String url, @QueryMap Map<String, String> paramsMap, @HeaderMap Map<String, String> headerMap);

}
