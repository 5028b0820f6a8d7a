package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

/** { "track_id": 5, "position": 42.5, "duration": 1440.0 } */
data class ProgressSaveRequest(
    @SerializedName("track_id") val trackId: Int,
    val position: Double,
    val duration: Double,
)
