package com.cinema.tv.data

/** { "success": true, "active": true } — the flag after an add or a remove. */
data class FavoriteToggleResponse(
    val success: Boolean = false,
    val active: Boolean = false,
)
