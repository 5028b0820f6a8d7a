package com.cinema.tv.data

/** { "user": { ... } } */
data class MeResponse(
    val user: ApiUser? = null,
)
