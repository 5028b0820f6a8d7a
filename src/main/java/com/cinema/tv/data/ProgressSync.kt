/*
 * Sends playback positions to the server's progress endpoint and reads them back, keyed by track
 * id. Each call first builds a client from stored prefs through api, which yields null without a
 * token, so all three entry points quietly do nothing when no token is stored. report and clear
 * launch on the shared scope and return at once, while fetchFor suspends in the caller's
 * coroutine. Every failure path hands the error to forgetIfUnauthorized.
 */
package com.cinema.tv.data

import android.content.Context
import com.cinema.tv.prefs.ResumeStore
import com.cinema.tv.prefs.TvPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Best-effort `/api/progress` writer for the TV app.
 *
 * Writes are fire-and-forget: failures are swallowed, and only a rejected
 * token has a side effect (see [TvPrefs.forgetIfUnauthorized]).
 *
 * All calls launch on a process-scoped supervisor on the IO dispatcher so a
 * page navigation can't cancel an in-flight report.
 */
object ProgressSync {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Prefs are read on every call, so a token saved or forgotten since the previous call takes
     * effect immediately; a blank token yields null.
     */
    private fun api(context: Context): CinemaTvApi? {
        val prefs = TvPrefs(context)
        val token = prefs.token()
        if (token.isBlank()) return null
        return ApiClient.create(prefs.baseUrl(), apiKey = prefs.apiKey(), token = token)
    }

    /**
     * Persist or delete the server-side resume row for [trackId]. Resumable
     * positions get a save; everything else gets a delete.
     *
     * No-op when [trackId] is unknown (negative id) or [durationMs] is not
     * positive.
     */
    fun report(context: Context, trackId: Int, positionMs: Long, durationMs: Long) {
        if (trackId < 0 || durationMs <= 0) return
        // Only the application context is captured by the coroutine, so a short-lived screen
        // context is not held while the request runs.
        val app = context.applicationContext
        scope.launch {
            val api = api(app) ?: return@launch
            try {
                if (ResumeStore.isResumable(positionMs, durationMs)) {
                    // Milliseconds become fractional seconds, e.g. 90500 ms is sent as 90.5.
                    api.saveProgress(
                        ProgressSaveRequest(
                            trackId = trackId,
                            position = positionMs / 1000.0,
                            duration = durationMs / 1000.0,
                        ),
                    )
                } else {
                    api.deleteProgress(trackId)
                }
            } catch (e: Throwable) {
                // Failures are ignored apart from forgetting a rejected token.
                TvPrefs(app).forgetIfUnauthorized(e)
            }
        }
    }

    /** Deletes the server-side progress for [trackId]. */
    fun clear(context: Context, trackId: Int) {
        if (trackId < 0) return
        val app = context.applicationContext
        scope.launch {
            val api = api(app) ?: return@launch
            try {
                api.deleteProgress(trackId)
            } catch (e: Throwable) {
                TvPrefs(app).forgetIfUnauthorized(e)
            }
        }
    }

    /**
     * Map of trackId → server progress for the given [trackIds]. Empty when
     * there is no token or the fetch fails.
     */
    suspend fun fetchFor(context: Context, trackIds: Collection<Int>): Map<Int, ProgressEntry> {
        val api = api(context) ?: return emptyMap()
        // Server keys are strings; non-integer keys are dropped and the rest kept only if
        // requested, e.g. {"7": a, "x": b} with trackIds [7, 9] gives {7: a}.
        val wanted = trackIds.toSet()
        return try {
            val resp = api.progress()
            resp.progress.entries
                .mapNotNull { (k, v) -> k.toIntOrNull()?.let { it to v } }
                .filter { it.first in wanted }
                .toMap()
        } catch (e: Throwable) {
            // Any failure yields an empty map, so callers cannot tell a failed fetch from a track
            // with no saved progress.
            TvPrefs(context).forgetIfUnauthorized(e)
            emptyMap()
        }
    }
}
