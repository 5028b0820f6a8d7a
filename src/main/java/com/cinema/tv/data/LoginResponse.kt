package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

/**
 * { "token": "...", "token_type": "...", "user": { ... } }
 */
data class LoginResponse(
    val token: String = "",
    @SerializedName("token_type") val tokenType: String? = null,
    val user: ApiUser? = null,
)
