/*
 * Wraps a list of movie summaries, empty by default.
 */
package com.cinema.tv.data

data class TvMoviesListResponse(
    val movies: List<TvMovieSummary> = emptyList()
)
