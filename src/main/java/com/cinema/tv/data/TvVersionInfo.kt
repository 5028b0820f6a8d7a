/*
 * Describes a published build with its download link and optional changelog; sizeBytes defaults to
 * -1 rather than 0.
 */
package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

data class TvVersionInfo(
    val version: String = "",
    val build: Long = 0,
    @SerializedName("size_bytes") val sizeBytes: Long = -1L,
    @SerializedName("download_url") val downloadUrl: String = "",
    val changelog: String? = null
)
