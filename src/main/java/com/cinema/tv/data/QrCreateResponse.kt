/*
 * Gson-mapped reply to a QR creation request; missing JSON fields fall back to empty strings or
 * null.
 */
package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

data class QrCreateResponse(
    @SerializedName("qr_id") val qrId: String = "",
    @SerializedName("confirm_url") val confirmUrl: String = "",
    @SerializedName("expires_in") val expiresIn: Int? = null,
    @SerializedName("poll_interval") val pollInterval: Int? = null,
)
