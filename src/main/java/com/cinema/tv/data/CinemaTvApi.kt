/*
 * The cinema server's TV API as Retrofit sees it. ApiClient adds the X-TV-API-Key header and the
 * Bearer token to every call; replies are the data classes beside this file.
 */
package com.cinema.tv.data

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CinemaTvApi {
    @GET("api/tv/movies")
    suspend fun listMovies(@Query("only_available") onlyAvailable: Boolean = true): TvMoviesListResponse

    @GET("api/tv/movies/{id}")
    suspend fun movieDetail(@Path("id") id: Int): TvMovieDetailResponse

    @GET("api/favorites")
    suspend fun favorites(): FavoritesResponse

    @POST("api/favorites/{id}")
    suspend fun addFavorite(@Path("id") movieId: Int): FavoriteToggleResponse

    @DELETE("api/favorites/{id}")
    suspend fun removeFavorite(@Path("id") movieId: Int): FavoriteToggleResponse

    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @GET("api/auth/me")
    suspend fun me(): MeResponse

    @POST("api/auth/logout")
    suspend fun logout(): SuccessResponse

    @POST("api/auth/qr")
    suspend fun createQr(): QrCreateResponse

    @GET("api/auth/qr/{id}")
    suspend fun pollQr(@Path("id") id: String): QrPollResponse

    @GET("api/progress")
    suspend fun progress(): ProgressResponse

    @POST("api/progress")
    suspend fun saveProgress(@Body request: ProgressSaveRequest): ProgressSaveResponse

    @DELETE("api/progress/{trackId}")
    suspend fun deleteProgress(@Path("trackId") trackId: Int): SuccessResponse

    @GET("api/tv/version")
    suspend fun version(): TvVersionInfo
}
