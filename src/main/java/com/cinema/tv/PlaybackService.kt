/*
 * Runs playback in a service: onCreate builds one ExoPlayer and wraps it in a MediaSession, which
 * onGetSession hands to every controller, and onDestroy frees both.
 */
package com.cinema.tv

import androidx.media3.common.AudioAttributes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

class PlaybackService : MediaSessionService() {
    private var session: MediaSession? = null
    private var exo: ExoPlayer? = null

    override fun onCreate() {
        super.onCreate()
        // Passing true to setAudioAttributes makes the player handle audio focus itself.
        val player = ExoPlayer.Builder(this)
            .setSeekBackIncrementMs(SEEK_BACK_MS)
            .setSeekForwardIncrementMs(SEEK_FORWARD_MS)
            .setAudioAttributes(AudioAttributes.DEFAULT, true)
            .build()
        exo = player
        // No custom LoadControl is set here; ExoPlayer's default buffering is used.
        session = MediaSession.Builder(this, player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    /**
     * The session is released before the player it wraps, and both fields are nulled, so
     * onGetSession returns null after this.
     */
    override fun onDestroy() {
        session?.release()
        session = null
        exo?.release()
        exo = null
        super.onDestroy()
    }

    private companion object {
        // Seek increments in milliseconds.
        const val SEEK_BACK_MS = 10_000L
        const val SEEK_FORWARD_MS = 30_000L
    }
}
