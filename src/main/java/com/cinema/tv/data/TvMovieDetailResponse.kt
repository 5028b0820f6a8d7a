/*
 * Movie detail reply with an optional summary and trailer URL, plus a track list that defaults to
 * empty.
 */
package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

data class TvMovieDetailResponse(
    val movie: TvMovieSummary? = null,
    @SerializedName("trailer_url") val trailerUrl: String? = null,
    val tracks: List<TvTrack> = emptyList(),
)
