/*
 * Defines the states of a movie detail screen: idle, loading, loaded with a response, or failed
 * with a message.
 */
package com.cinema.tv.ui

import com.cinema.tv.data.TvMovieDetailResponse

sealed class DetailUiState {
    data object Idle : DetailUiState()

    data object Loading : DetailUiState()

    data class Ok(val data: TvMovieDetailResponse) : DetailUiState()

    data class Error(val message: String) : DetailUiState()
}
