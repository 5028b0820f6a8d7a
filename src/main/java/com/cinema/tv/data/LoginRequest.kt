package com.cinema.tv.data

/** { "username": "...", "password": "...", "device": "Android TV" } */
data class LoginRequest(
    val username: String,
    val password: String,
    val device: String = "Android TV",
)
