package com.cinema.tv.data

/** { "success": true, "progress": { "<key>": {...} } } */
data class ProgressResponse(
    val success: Boolean = false,
    val progress: Map<String, ProgressEntry> = emptyMap(),
)
