/*
 * Retrofit service for ad requests, where each call returns an RxJava Observable that runs its
 * request when subscribed.
 */
package com.brivono.cms.net.api

import com.brivono.cms.net.model.IsshowEntity
import com.brivono.cms.net.model.Response
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface IAdApi {
    @POST("blue/fixedops/auth/v2/total/isShowAdvert")
    fun isShowAd(): Observable<Response<IsshowEntity>>

    /**
     * The target comes entirely from the url argument, and the reply is kept as an unparsed body.
     */
    @GET
    fun showAd(@Url url: String): Observable<ResponseBody>
}
