/*
 * Builds one shared Retrofit instance on a default OkHttp client with a fixed base URL, and
 * creates typed service proxies from it. Converters are tried in the order they are registered,
 * scalars and then Gson, and the RxJava2 adapter lets service methods return Observables.
 */
package com.common.net.http.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {
    private val clientBuilder = OkHttpClient.Builder()

    private val retrofitBuilder = Retrofit.Builder()
            .apply {
                baseUrl("http://api.school.example/")
                client(clientBuilder.build())
            }
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

    private val retrofit:Retrofit = retrofitBuilder.build()

    /**
     * Each call asks the shared Retrofit for a fresh proxy of the given interface.
     */
    fun <T> getService(serviceClass: Class<T>) = retrofit.create(serviceClass)
}
