/*
 * User decoded by Gson, with JSON key display_name mapped to displayName.
 */
package com.cinema.tv.data

import com.google.gson.annotations.SerializedName

data class ApiUser(
    val id: Int = 0,
    val username: String = "",
    @SerializedName("display_name") val displayName: String? = null,
    val name: String? = null
)
