/*
 * Holds one movie or series summary, with poster_url and track_count mapped from snake_case JSON
 * keys.
 */
package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

data class TvMovieSummary(
    val id: Int,
    val title: String,
    val description: String? = null,
    val year: Int? = null,
    val series: Boolean = false,
    val genre: String? = null,
    @SerializedName("poster_url") val posterUrl: String? = null,
    @SerializedName("track_count") val trackCount: Int = 0
)
