/*
 * Time code text for the player and the cards: 75_000 ms gives "1:15", 3_725_000 ms gives
 * "1:02:05"; a negative time, such as a duration not yet known, counts as zero.
 */
package com.cinema.tv.data

import java.util.Locale

fun formatPlaybackTime(ms: Long): String {
    val totalSec = ms.coerceAtLeast(0L) / 1000
    val h = totalSec / 3600
    val m = totalSec % 3600 / 60
    val s = totalSec % 60
    return if (h > 0) {
        String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
    } else {
        String.format(Locale.ROOT, "%d:%02d", m, s)
    }
}
