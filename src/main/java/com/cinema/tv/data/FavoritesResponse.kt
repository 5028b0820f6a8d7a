package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

/** { "success": true, "movie_ids": [1,2,3] } */
data class FavoritesResponse(
    val success: Boolean = false,
    @SerializedName("movie_ids") val movieIds: List<Int> = emptyList(),
)
