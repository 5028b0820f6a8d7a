package com.cinema.tv.data

/**
 * Один трек фильма, готовый к воспроизведению.
 */
data class PlayItem(
    val trackId: Int,
    val movieId: Int,
    val movieTitle: String,
    val moviePosterUrl: String?,
    val title: String,      // название трека
    val url: String,        // URL для воспроизведения
)
