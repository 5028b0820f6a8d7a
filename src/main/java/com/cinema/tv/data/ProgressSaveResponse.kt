package com.cinema.tv.data

/** { "success": true, "completed": false } */
data class ProgressSaveResponse(
    val success: Boolean = false,
    val completed: Boolean = false,
)
