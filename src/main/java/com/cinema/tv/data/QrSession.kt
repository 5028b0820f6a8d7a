/*
 * QR session data whose interval and absolute expiry time are in milliseconds.
 */
package com.cinema.tv.data

data class QrSession(
    val id: String,
    val confirmUrl: String,
    val pollIntervalMs: Long,
    val expiresAtMs: Long,
)
