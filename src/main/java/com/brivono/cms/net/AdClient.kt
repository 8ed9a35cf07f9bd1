/*
 * Builds one shared Retrofit instance for the ad server and exposes its IAdApi. Every request
 * passes through three OkHttp interceptors in a fixed order: logging, then query parameters, then
 * headers. The last two add PhoneUtils data only when the host contains one of two partner domain
 * names. The object's init block runs once, on first access, before apiAdInfoApi can be used.
 */
package com.brivono.cms.net

import android.text.TextUtils
import com.brivono.cms.common.Constants
import com.brivono.cms.net.api.IAdApi
import com.brivono.cms.utils.LogUtils
import com.brivono.cms.utils.PhoneUtils
import com.brivono.cms.utils.UserSettingStore
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object AdClient {

    private val logInterceptor = HttpLoggingInterceptor()

    private val httpClient: OkHttpClient

    private val retrofit: Retrofit

    /**
     * Hosts are matched by substring, so any host containing either name, including subdomains,
     * gets the parameters that PhoneUtils.addParam writes into the URL builder.
     */
    private object ParamInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val httpUrl = request.url().host().toString()
            val newRequest: Request
            if (httpUrl.contains("partner-news.example") || httpUrl.contains("partner-media.example")) {
                val urlBuilder = request.url().newBuilder()
                PhoneUtils.addParam(request,urlBuilder)
                newRequest = request.newBuilder().url(urlBuilder.build()).build()
                return chain.proceed(newRequest)
            }
            // Other hosts continue with an unchanged copy of the request.
            newRequest = request.newBuilder().build()
            return chain.proceed(newRequest)
        }

    }

    private object HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val newRequest: Request
            val builder = originalRequest.newBuilder()
            // When a user agent is stored, it is sent as "web-user-agent" and also replaces the
            // default User-Agent. Removing the old header first leaves exactly one User-Agent.
            if (!TextUtils.isEmpty(UserSettingStore.getUserAgent())) {
                builder.addHeader("web-user-agent", UserSettingStore.getUserAgent())
                builder.removeHeader("User-Agent")
                builder.addHeader("User-Agent", UserSettingStore.getUserAgent())
            }
            val httpUrl = originalRequest.url().host().toString()
            if (httpUrl.contains("partner-news.example") || httpUrl.contains("partner-media.example")) {
                PhoneUtils.addHeader(builder)
            }
            newRequest = builder.build()
            return chain.proceed(newRequest)
        }

    }

    init {
        // Connecting gives up after one second.
        val httpClientBuilder = OkHttpClient.Builder().connectTimeout(1000, TimeUnit.MILLISECONDS)
        logInterceptor.level = if (LogUtils.getConfig().isLogEnabled()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Logging is added first, so it records each request before the later interceptors add
        // their parameters and headers.
        httpClientBuilder.addInterceptor(logInterceptor)
                .addInterceptor(ParamInterceptor)
                .addInterceptor(HeaderInterceptor)
        httpClient = httpClientBuilder.build()
        retrofit = Retrofit.Builder()
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.server("http://www.ad-server.example:9001/"))
                .build()
    }

    /**
     * The API proxy is created on first use and reused afterwards.
     */
    val apiAdInfoApi: IAdApi by lazy { retrofit.create(IAdApi::class.java) }
}
