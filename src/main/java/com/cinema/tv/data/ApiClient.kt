/*
 * Builds a Retrofit CinemaTvApi over OkHttp that attaches the API key and bearer token to every
 * request and parses JSON with a Gson holding a custom TvMovieDetailResponse deserializer.
 */
package com.cinema.tv.data

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    private val gson = GsonBuilder()
        .registerTypeAdapter(TvMovieDetailResponse::class.java, TvMovieDetailResponseDeserializer())
        .create()

    fun create(baseUrl: String, apiKey: String, token: String = ""): CinemaTvApi {
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // Blank values are skipped, so a client built without a token sends no
                // Authorization header.
                if (apiKey.isNotBlank()) request.header("X-TV-API-Key", apiKey)
                if (token.isNotBlank()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(CinemaTvApi::class.java)
    }
}
