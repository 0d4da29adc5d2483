/*
 * Creates Retrofit service proxies for a base URL read once from a JVM system property, with a
 * built-in default. It uses Gson for bodies and a plain OkHttp client, and every proxy shares one
 * Retrofit instance built when the object is first used.
 */
package com.welneno.connect.services

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AmbryServiceBuilder {

    val URL = System.getProperty("welneno.image.url", "http://203.0.113.10:1174")

    // okhttp
    private val okHttp = OkHttpClient.Builder()

    // builder
    private val builder = Retrofit.Builder()
        .baseUrl(URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttp.build())

    // builds
    private val retrofit = builder.build()

    /**
     * Each call returns a new proxy over the shared Retrofit and client; Retrofit throws
     * IllegalArgumentException if serviceType is not an interface.
     */
    fun <T> buildService(serviceType: Class<T>) : T{
        return retrofit.create(serviceType)
    }
}
