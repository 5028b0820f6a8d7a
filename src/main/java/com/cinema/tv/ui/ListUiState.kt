/*
 * Defines the states of a movie list: loading, loaded with movies, failed with a message, or
 * empty.
 */
package com.cinema.tv.ui

import com.cinema.tv.data.TvMovieSummary

sealed class ListUiState {
    data object Loading : ListUiState()

    data class Ok(val movies: List<TvMovieSummary>) : ListUiState()

    data class Error(val message: String) : ListUiState()

    data object Empty : ListUiState()
}
