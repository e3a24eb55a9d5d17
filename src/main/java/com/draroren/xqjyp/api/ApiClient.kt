/*
 * Builds one Retrofit client when the object is first used and hands out the single ApiService it
 * creates, so every caller shares the same OkHttp settings.
 */
package com.draroren.xqjyp.api

import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    private const val timeoutSeconds = 60
    /**
     * ApiService paths are relative, so Retrofit needs this trailing slash to resolve them and
     * rejects a base URL without one.
     */
    private const val baseUrl = "http://api.example/"
    private val retrofit: Retrofit
    private val service: ApiService

    init {
        // The logging interceptor is built with logging disabled.
        val interceptor: LoggingInterceptor = LoggingInterceptor.Builder()
            .setEnabled(false)
            .setLevel(Level.BASIC)
            .setRetryCount(4)
            .setRequestTag("Request")
            .setResponseTag("Response")
            .build()
        val builder = OkHttpClient.Builder()
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .addInterceptor(interceptor)
        retrofit = Retrofit.Builder()
            .client(builder.build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
        service = retrofit.create(ApiService::class.java)
    }

    fun getService(): ApiService {
        return service
    }
}
