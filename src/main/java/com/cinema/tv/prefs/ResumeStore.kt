/*
 * Keeps per-track playback positions in private SharedPreferences as a single JSON map keyed by
 * the track id string. Every public call reads the whole map through load, changes it, and writes
 * it back through save. isResumable decides whether a position is stored or dropped, and
 * continueWatching returns the most recently updated entries.
 */
package com.cinema.tv.prefs

import android.content.Context
import android.content.SharedPreferences
import com.cinema.tv.data.PlayItem
import com.cinema.tv.data.ResumeEntry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ResumeStore(context: Context) {
    private val sp: SharedPreferences =
        context.applicationContext.getSharedPreferences("cinema_resume", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun get(trackId: Int): ResumeEntry? = load()[trackId.toString()]

    fun update(item: PlayItem, positionMs: Long, durationMs: Long) {
        // Negative track ids and non-positive durations are ignored, and the stored map is left
        // unchanged.
        if (item.trackId < 0 || durationMs <= 0) return
        val map = load()
        val key = item.trackId.toString()
        // For a 6_000_000 ms track, position 3_000 is dropped because it is under 5_000, position
        // 5_940_000 is kept because exactly 60_000 remain, and position 5_950_000 is dropped as
        // finished.
        if (!isResumable(positionMs, durationMs)) {
            map.remove(key)
        } else {
            map[key] = ResumeEntry(
                item.trackId,
                item.movieId,
                item.movieTitle,
                item.moviePosterUrl,
                item.title,
                positionMs,
                durationMs,
                System.currentTimeMillis(),
            )
        }
        save(map)
    }

    fun remove(trackId: Int) {
        val map = load()
        // Writes back only when an entry was actually removed.
        if (map.remove(trackId.toString()) != null) save(map)
    }

    fun continueWatching(limit: Int = 12): List<ResumeEntry> =
        load().values.sortedByDescending { it.updatedAt }.take(limit)

    private fun load(): MutableMap<String, ResumeEntry> {
        // A missing value, unparsable JSON or a null parse result all give an empty map, so a
        // corrupt store reads as no saved progress.
        val json = sp.getString(KEY, null) ?: return mutableMapOf()
        return try {
            gson.fromJson<MutableMap<String, ResumeEntry>>(json, MAP_TYPE) ?: mutableMapOf()
        } catch (_: Exception) {
            mutableMapOf()
        }
    }

    private fun save(map: MutableMap<String, ResumeEntry>) {
        sp.edit().putString(KEY, gson.toJson(map)).apply()
    }

    companion object {
        private const val KEY = "entries"
        private const val MIN_SAVE_MS = 5_000L
        private const val FINISHED_REMAINING_MS = 60_000L
        private val MAP_TYPE: Type = object : TypeToken<Map<String, ResumeEntry>>() {}.type

        /**
         * True only when the position is at least 5_000 ms and at least 60_000 ms of the duration
         * remain.
         */
        fun isResumable(positionMs: Long, durationMs: Long): Boolean {
            if (positionMs < MIN_SAVE_MS) return false
            val remaining = durationMs - positionMs
            return remaining >= FINISHED_REMAINING_MS
        }
    }
}
