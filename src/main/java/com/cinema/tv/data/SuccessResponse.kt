/*
 * Server reply holding only a success flag, which defaults to false.
 */
package com.cinema.tv.data

data class SuccessResponse(
    val success: Boolean = false,
)
