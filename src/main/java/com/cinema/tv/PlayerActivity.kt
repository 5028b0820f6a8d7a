/*
 * Plays a queue of items that arrives as JSON in the launching intent, through a MediaController
 * bound to PlaybackService, and copies player state into a PlayerUiState that PlayerScreen reads.
 * onCreate parses the queue and then builds the controller asynchronously. Only once the
 * controller connects does it attach the listener, load the queue and start the one-second
 * progress loop. The listener and the loop both call syncUi, while saveProgress writes the
 * position to ResumeStore and ProgressSync on pause, on destroy, on skip and every tenth playing
 * tick. Items that play to their end are cleared from both stores.
 */
package com.cinema.tv

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.cinema.tv.data.PlayItem
import com.cinema.tv.data.ProgressSync
import com.cinema.tv.prefs.ResumeStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.reflect.Type

class PlayerActivity : ComponentActivity() {

    /**
     * Null until the async build completes and again after onDestroy, so every user checks it
     * first.
     */
    private var controller: MediaController? = null
    private val ui = PlayerUiState()
    private lateinit var resume: ResumeStore
    /**
     * Indexed in step with the controller's media items, because loadQueue builds them from this
     * list in the same order; currentItem relies on that.
     */
    private var queue: List<PlayItem> = emptyList()

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val c = controller ?: return
            ui.buffering = playbackState == Player.STATE_BUFFERING
            if (playbackState == Player.STATE_READY) ui.error = null
            // Only the end of the last item is handled here; earlier items are cleared in
            // onPositionDiscontinuity when playback advances on its own.
            if (playbackState == Player.STATE_ENDED && !c.hasNextMediaItem()) {
                currentItem()?.let {
                    resume.remove(it.trackId)
                    ProgressSync.clear(this@PlayerActivity, it.trackId)
                }
            }
            syncUi()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            ui.isPlaying = isPlaying
            // While paused, the controls are forced visible; while playing, visibility is left to
            // showControls.
            if (isPlaying) ui.showControls() else ui.controlsVisible = true
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            syncUi()
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int,
        ) {
            // An automatic transition means the previous item played to its end, so its resume
            // point and synced progress are dropped; skips made through goToNext report a
            // different reason and keep what was saved.
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                queue.getOrNull(oldPosition.mediaItemIndex)?.let {
                    resume.remove(it.trackId)
                    ProgressSync.clear(this@PlayerActivity, it.trackId)
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            ui.buffering = false
            // Decoder, audio-track and unsupported-format codes share one message; any other code
            // is shown with its number.
            ui.error = when (error.errorCode) {
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED,
                PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
                -> getString(R.string.player_error_unsupported)
                else -> getString(R.string.player_error, error.errorCode)
            }
        }
    }

    private fun currentItem(): PlayItem? =
        queue.getOrNull(controller?.currentMediaItemIndex ?: -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val jsonQueue = intent.getStringExtra(EXTRA_QUEUE)
        val parsed = jsonQueue?.let {
            try {
                gson.fromJson<List<PlayItem>>(it, QUEUE_TYPE)
            } catch (e: Exception) {
                null
            }
        }
        // A missing extra, malformed JSON or an empty list all close the activity before any
        // controller is built.
        if (parsed.isNullOrEmpty()) {
            finish()
            return
        }
        queue = parsed
        resume = ResumeStore(this)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val controllerFuture = MediaController.Builder(this, token).buildAsync()
        controllerFuture.addListener({
            val c = controllerFuture.get()
            controller = c
            c.addListener(playerListener)
            ui.player = c
            // After recreation the service may still hold the queue, so it is reloaded only on a
            // fresh start or when the controller reports no items.
            if (savedInstanceState == null || c.mediaItemCount == 0) {
                loadQueue(c)
            }
            syncUi()
            // Runs in lifecycleScope, so the loop is cancelled when the activity is destroyed.
            lifecycleScope.launch { trackProgress() }
        }, ContextCompat.getMainExecutor(this))

        setContent {
            PlayerScreen(
                state = ui,
                onRetry = {
                    controller?.let {
                        it.prepare()
                        it.play()
                    }
                },
                onNextEpisode = ::goToNext,
            )
        }
    }

    private fun goToNext() {
        // Saving before the seek records the position of the item being left.
        saveProgress()
        controller?.seekToNextMediaItem()
    }

    private fun loadQueue(c: MediaController) {
        // The index is clamped into the queue, e.g. 7 on a three-item queue starts at item 2; the
        // start position is the stored resume point or 0.
        val index = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, queue.lastIndex)
        val start = resume.get(queue[index].trackId)?.positionMs ?: 0L
        c.setMediaItems(queue.map { toMediaItem(it) }, index, start)
        c.prepare()
        c.playWhenReady = true
    }

    private fun syncUi() {
        val c = controller ?: return
        ui.title = currentItem()?.title ?: ""
        ui.showTitle = currentItem()?.movieTitle ?: ""
        ui.nextTitle = queue.getOrNull(c.currentMediaItemIndex + 1)?.title ?: ""
        ui.isPlaying = c.isPlaying
        ui.hasNext = c.hasNextMediaItem()
        ui.positionMs = c.currentPosition
        // Duration is negative while still unknown, so it is clamped to 0, which also keeps
        // nearEnd false.
        ui.durationMs = c.duration.coerceAtLeast(0L)
        val duration = ui.durationMs
        // E.g. duration 2_700_000 and position 2_650_000 leave 50_000 ms, under NEAR_END_MS, so
        // nearEnd is true if a next item exists.
        ui.nearEnd = ui.hasNext && duration > 0 && (duration - ui.positionMs) < NEAR_END_MS
    }

    private suspend fun trackProgress() {
        var tick = 0
        while (true) {
            delay(TICK_MS)
            // While no controller is present, the tick is skipped and the loop waits for the next
            // one.
            val c = controller ?: continue
            syncUi()
            // tick advances only while playing, so a save happens after every ten playing seconds,
            // on ticks 10, 20, 30 and so on.
            if (c.isPlaying && ++tick % SAVE_EVERY_TICKS == 0) saveProgress()
        }
    }

    private fun saveProgress() {
        val c = controller ?: return
        val item = currentItem() ?: return
        // Position and duration are passed as read, so the duration may still be negative if it is
        // not yet known.
        resume.update(item, c.currentPosition, c.duration)
        ProgressSync.report(this, item.trackId, c.currentPosition, c.duration)
    }

    override fun onPause() {
        saveProgress()
        super.onPause()
    }

    override fun onDestroy() {
        saveProgress()
        controller?.let {
            it.removeListener(playerListener)
            // Stopping only when finishing lets a configuration change keep playback running in
            // the service; release just disconnects this controller.
            if (isFinishing) it.stop()
            it.release()
        }
        controller = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_QUEUE = "extra_queue"
        private const val EXTRA_INDEX = "extra_index"
        private const val TICK_MS = 1_000L
        private const val SAVE_EVERY_TICKS = 10
        private const val NEAR_END_MS = 60_000L
        private val gson = Gson()
        private val QUEUE_TYPE: Type = object : TypeToken<List<PlayItem>>() {}.type

        fun queueIntent(context: Context, items: List<PlayItem>, index: Int): Intent =
            Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_QUEUE, gson.toJson(items))
                .putExtra(EXTRA_INDEX, index)

        /**
         * Wraps a single URL as a one-item queue with placeholder values, so both entry points
         * share the same playback path.
         */
        fun intent(context: Context, videoUrl: String, title: String): Intent = queueIntent(
            context,
            listOf(PlayItem(-1, 0, "", null, title, videoUrl)),
            index = 0,
        )
    }
}
