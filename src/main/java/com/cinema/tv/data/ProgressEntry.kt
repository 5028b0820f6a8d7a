package com.cinema.tv.data

/** Запись прогресса просмотра: позиция, длительность и признак завершения. */
data class ProgressEntry(
    val position: Double = 0.0,
    val duration: Double? = null,
    val completed: Boolean = false,
)
