/*
 * Declares a file-private constant of one second, in milliseconds.
 */
@file:JvmName("CinemaViewModelKt")

package com.cinema.tv.ui

private const val SYNC_TOLERANCE_MS = 1_000L
