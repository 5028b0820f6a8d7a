/*
 * Saved playback position for one track of a movie, with its duration and update time.
 */
package com.cinema.tv.data

data class ResumeEntry(
    val trackId: Int,
    val movieId: Int,
    val movieTitle: String,
    val moviePosterUrl: String?,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
)
