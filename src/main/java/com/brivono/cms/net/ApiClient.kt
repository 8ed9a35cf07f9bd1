/*
 * Builds one shared OkHttp client whose interceptors add query parameters and headers through
 * PhoneUtils, wraps it in Retrofit with RxJava2 call adapters and Gson conversion, and exposes
 * lazily created service proxies. Each request runs through the logging, parameter and header
 * interceptors in that order.
 */
package com.brivono.cms.net

import com.brivono.cms.common.Constants
import com.brivono.cms.net.api.IAdApi
import com.brivono.cms.net.api.INovelWebView
import com.brivono.cms.net.api.IPay
import com.brivono.cms.net.api.IUserApi
import com.brivono.cms.utils.LogUtils
import com.brivono.cms.utils.PhoneUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Desc: 接口请求
 */
object ApiClient {
    //网络请求日志
    private val logInterceptor = HttpLoggingInterceptor()

    //拦截器
    private val paramsInterceptor = Interceptor { chain ->
        val build = chain.request()
        // newBuilder starts from the full current URL, so the caller's query parameters are kept
        // and the added ones are appended before this URL replaces the original.
        val urlBuilder = build.url().newBuilder()
        // PhoneUtils adds its query parameters to urlBuilder and returns the request builder
        chain.proceed(PhoneUtils.addParam(build, urlBuilder).url(urlBuilder.build()).build())
    }
    /**
     * Runs after paramsInterceptor, so the request it copies already has the rebuilt URL.
     */
    private val headInterceptor: Interceptor = Interceptor { chain ->
        val chainBuilder = chain.request().newBuilder()
        PhoneUtils.addHeader(chainBuilder)
        val request = chainBuilder.build()
        chain.proceed(request)
    }

    /**
     * The log level is fixed once, when the object initialises. Because the logger is added first,
     * it records each request before the parameters and headers are added.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10000, TimeUnit.MILLISECONDS)
        .readTimeout(10000, TimeUnit.MILLISECONDS)
        .addInterceptor(logInterceptor.apply { setLevel(if (LogUtils.getConfig().isLogEnabled()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE) })
            .addInterceptor(paramsInterceptor)
            .addInterceptor(headInterceptor)
        .build()


    //前置URL
    private val retrofit: Retrofit = Retrofit.Builder()
        .client(httpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(Constants.server("http://www.api-server.example:9001/"))
        .build()
    /**
     * Each proxy is created on first access and then reused, and all of them share one client and
     * one base URL.
     */
    val novelDataApi by lazy { retrofit.create(INovelWebView::class.java) }
    val userApi by lazy { retrofit.create(IUserApi::class.java) }
    val pay by lazy { retrofit.create(IPay::class.java) }
    val adApi by lazy { retrofit.create(IAdApi::class.java) }
}
