/*
 * Runs a QR sign-in: start gets a session from the server and turns its second-based timings into
 * milliseconds, then awaitToken polls that session until a token is confirmed, the session is
 * gone, or it expires.
 */
package com.cinema.tv.data

import kotlinx.coroutines.delay
import retrofit2.HttpException
import java.io.IOException

object QrLogin {
    suspend fun start(api: CinemaTvApi): QrSession {
        val r = api.createQr()
        // A missing interval means 3 seconds, and anything below 1 becomes 1, so 0 gives 1000 ms.
        val intervalMs = ((r.pollInterval ?: 3).coerceAtLeast(1)) * 1000L
        val expiresMs = System.currentTimeMillis() + ((r.expiresIn ?: 300) * 1000L)
        return QrSession(
            id = r.qrId,
            confirmUrl = r.confirmUrl,
            pollIntervalMs = intervalMs,
            expiresAtMs = expiresMs,
        )
    }

    suspend fun awaitToken(api: CinemaTvApi, session: QrSession): String? {
        while (System.currentTimeMillis() < session.expiresAtMs) {
            // The wait comes before each poll, so the first request goes out one interval after
            // start.
            delay(session.pollIntervalMs)
            try {
                val poll = api.pollQr(session.id)
                if (poll.status == "confirmed" && !poll.token.isNullOrBlank()) {
                    return poll.token
                }
            } catch (e: HttpException) {
                // 404/410 mean the QR session is gone; other HTTP errors are retried
                if (e.code() == 404 || e.code() == 410) return null
            } catch (e: IOException) {
                // network errors are retried on the next poll
            }
        }
        return null
    }
}
