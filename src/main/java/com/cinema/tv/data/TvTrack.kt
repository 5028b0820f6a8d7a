/*
 * Describes one playable track; the video URL is read from either video_url or videoUrl.
 */
package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

data class TvTrack(
    val id: Int,
    val translation: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    @SerializedName(value = "video_url", alternate = ["videoUrl"])
    val videoUrl: String? = null
)
