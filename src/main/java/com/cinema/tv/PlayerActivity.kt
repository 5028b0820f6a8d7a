/*
 * Plays a queue of items that arrives as JSON in the launching intent, through a MediaController
 * bound to PlaybackService, and copies player state into a PlayerUiState that PlayerScreen reads.
 * onCreate parses the queue and then builds the controller asynchronously. Only once the
 * controller connects does it attach the listener, load the queue and start the one-second
 * progress loop. The listener and the loop both call syncUi, while saveProgress writes the
 * position to ResumeStore and ProgressSync on pause, on destroy, on skip and every tenth playing
 * tick. Items that play to their end are cleared from both stores.
 *
 * Plays a PlayItem full-screen with Media3 and draws its own overlay driven by the TV remote.
 * toMediaItem turns the item into a MediaItem. PlayerScreen hosts a PlayerView and sends every
 * key-down to handleRemoteKey. From one shared PlayerUiState it picks what to show: controls, the
 * next-episode card, a spinner or the error panel. This screen part writes only controlsVisible,
 * controlsToken and resizeMode; position, duration, buffering, error and player are only read.
 * Each showControls call bumps the token, which restarts a four-second auto-hide timer.
 */
package com.cinema.tv

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cinema.tv.data.PlayItem
import com.cinema.tv.data.ProgressSync
import com.cinema.tv.data.formatPlaybackTime
import com.cinema.tv.prefs.ResumeStore
import com.cinema.tv.ui.components.player.NextEpisodeCard
import com.cinema.tv.ui.components.player.PlayPauseButton
import com.cinema.tv.ui.components.player.PlayerErrorPanel
import com.cinema.tv.ui.components.player.PlayerPill
import com.cinema.tv.ui.components.player.PlayerProgress
import com.cinema.tv.ui.components.player.SeekBadge
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaDimens
import com.cinema.tv.ui.theme.CinemaType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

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
            if (isPlaying) showControls(ui) else ui.controlsVisible = true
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
            // A controller that connects after the user has left is released unused, so nothing
            // starts playing behind a destroyed activity.
            if (isDestroyed) {
                c.release()
                return@addListener
            }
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
                ui = ui,
                onRetry = {
                    controller?.let {
                        it.prepare()
                        it.play()
                    }
                },
                onNext = ::goToNext,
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
        c.setMediaItems(queue.map { it.toMediaItem() }, index, start)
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
        // E.g. duration 2_700_000 and position 2_650_000 leave 50_000 ms, under NEAR_END_MS, so
        // nearEnd is true if a next item exists.
        ui.nearEnd = ui.hasNext && ui.durationMs > 0 && (ui.durationMs - ui.positionMs) < NEAR_END_MS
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


// ─── PlayItem → MediaItem ───

internal fun PlayItem.toMediaItem(): MediaItem {
    // OkHttp parses the URL and re-serializes it in its own encoded form; strings it cannot parse
    // as http/https, such as file or content URIs, are passed through unchanged.
    val mediaUrl = url.toHttpUrlOrNull()?.toString() ?: url
    val builder = MediaItem.Builder().setUri(mediaUrl)
    // mime берём по расширению из URL, без HEAD.
    if (url.substringBefore('?').endsWith(".mkv", ignoreCase = true)) {
        // The query string is cut off before the check, so "…/ep1.mkv?token=x" still counts as
        // Matroska; for every other URL the player infers the format itself.
        builder.setMimeType(MimeTypes.VIDEO_MATROSKA)
    }
    // A null poster URL leaves artwork unset instead of failing.
    val metadata = MediaMetadata.Builder()
        .setTitle(this.title)
        .setArtist(movieTitle)
        .setArtworkUri(moviePosterUrl?.let(Uri::parse))
        .build()
    // The media id is the track id as text, so items with equal trackId share an id.
    return builder
        .setMediaId(trackId.toString())
        .setMediaMetadata(metadata)
        .build()
}

// ─── Экран ───

private const val CONTROLS_AUTO_HIDE_MS = 4000L
/**
 * Window used for the next-episode countdown: with 15 000 ms left the progress is 1 − 15 000/60
 * 000 = 0.75, reaching 1 at the end.
 */
private const val NEXT_COUNTDOWN_MS = 60_000L

/**
 * Обрабатывает нажатие D-pad / media-клавиш на пульте. Возвращает true, если
 * клавиша обработана. Во время ошибки все клавиши игнорируются, кроме
 * центральной и Enter (повтор).
 */
private fun handleRemoteKey(
    ui: PlayerUiState,
    key: Key,
    onRetry: () -> Unit,
    onNext: () -> Unit,
): Boolean {
    // While an error is shown, only Center/Enter are consumed (as retry); returning false lets
    // other keys, e.g. Back, reach the rest of the focus chain.
    if (ui.error != null) {
        return if (key == Key.DirectionCenter || key == Key.Enter) {
            onRetry()
            true
        } else {
            false
        }
    }
    // Before a player exists no key is consumed.
    val player = ui.player ?: return false
    return when (key) {
        // The toggle uses the player's current isPlaying, not the UI copy, so a key pressed just
        // after a state change still acts on the real state.
        Key.DirectionCenter, Key.Enter, Key.Spacebar, Key.MediaPlayPause -> {
            if (player.isPlaying) player.pause() else player.play()
            showControls(ui)
            true
        }
        // Explicit play/pause media keys act silently and do not reveal the overlay.
        Key.MediaPlay -> {
            player.play()
            true
        }
        Key.MediaPause -> {
            player.pause()
            true
        }
        Key.DirectionRight, Key.MediaFastForward -> {
            player.seekForward()
            showControls(ui)
            true
        }
        Key.DirectionLeft, Key.MediaRewind -> {
            player.seekBack()
            showControls(ui)
            true
        }
        // «Вниз» у конца серии переключает следующую серию; иначе показывает контролы.
        Key.DirectionDown -> {
            // Both flags must hold; otherwise Down only reveals the controls. This path calls
            // onNext, while MediaNext below moves within the player's own playlist.
            if (ui.nearEnd && ui.hasNext) {
                onNext()
            } else {
                showControls(ui)
            }
            true
        }
        Key.DirectionUp -> {
            showControls(ui)
            true
        }
        Key.MediaNext -> {
            player.seekToNextMediaItem()
            true
        }
        Key.Menu -> {
            // Cycles FIT → ZOOM → FILL → FIT; the new mode reaches the PlayerView through
            // AndroidView's update block.
            ui.resizeMode = nextResizeMode(ui.resizeMode)
            showControls(ui)
            true
        }
        Key.MediaPrevious -> {
            player.seekToPreviousMediaItem()
            true
        }
        else -> false
    }
}

/**
 * Setting visible alone would not restart the timer if the overlay is already up; the token change
 * re-keys the auto-hide effect in PlayerScreen.
 */
internal fun showControls(ui: PlayerUiState) {
    ui.controlsVisible = true
    ui.controlsToken++
}

/**
 * Any mode outside FIT/FILL, including ZOOM or FIXED_WIDTH, moves to FILL, so the cycle always
 * settles into the three handled modes.
 */
private fun nextResizeMode(mode: Int): Int = when (mode) {
    AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_FIT
    else -> AspectRatioFrameLayout.RESIZE_MODE_FILL
}

/**
 * Same fallback as nextResizeMode: every mode other than FIT and ZOOM is labelled as fill.
 */
private fun resizeModeLabelRes(mode: Int): Int = when (mode) {
    AspectRatioFrameLayout.RESIZE_MODE_FIT -> R.string.resize_fit
    AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> R.string.resize_zoom
    else -> R.string.resize_fill
}

@Composable
internal fun PlayerScreen(
    ui: PlayerUiState,
    onRetry: () -> Unit,
    onNext: () -> Unit,
) {
    // The root Box must hold focus, or onPreviewKeyEvent never receives remote keys; the request
    // runs once on first composition.
    val rootFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { rootFocus.requestFocus() }

    // Авто-скрытие контролов: новый токен перезапускает таймер.
    // На паузе панель остаётся видимой.
    LaunchedEffect(ui.controlsToken) {
        // Token 0 means showControls has never run, so no hide is scheduled at start.
        if (ui.controlsToken == 0) return@LaunchedEffect
        delay(CONTROLS_AUTO_HIDE_MS)
        // The effect is cancelled when the token changes again, so only the last press counts;
        // when paused at expiry the overlay stays.
        if (ui.isPlaying) ui.controlsVisible = false
    }

    // Paused playback forces the overlay even after auto-hide; an error always suppresses it in
    // favour of the error panel.
    val controlsOverlay = (ui.controlsVisible || !ui.isPlaying) && ui.error == null

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only KeyDown reaches the handler, so one press does not toggle play/pause twice
                // on key-up.
                handleRemoteKey(ui, event.key, onRetry, onNext)
            },
    ) {
        // PlayerView без стандартного контроллера. factory разово; player и resize
        // применяем через update.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The built-in controller is off because all input goes through
                    // handleRemoteKey.
                    useController = false
                    resizeMode = ui.resizeMode
                    // Keeps the display awake while the view is attached, whatever the playback
                    // state.
                    keepScreenOn = true
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                view.player = ui.player
                view.resizeMode = ui.resizeMode
            },
        )

        // Контролы показываются программно, не по фокусу.
        if (controlsOverlay) PlayerControls(ui)

        // Карточка «следующая серия» с обратным отсчётом.
        if (ui.nearEnd && ui.hasNext && ui.error == null) {
            // Clamped so a position past the duration counts as zero left and gives progress 1.
            val totalLeftMs = (ui.durationMs - ui.positionMs).coerceAtLeast(0L)
            val progress = 1f - totalLeftMs / NEXT_COUNTDOWN_MS.toFloat()
            NextEpisodeCard(
                title = ui.nextTitle,
                countdownFraction = progress,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = CinemaDimens.PlayerSidePadding.dp, bottom = 176.dp),
                overline = stringResource(R.string.next_episode_hint),
            )
        }

        // Буферизация / инициализация — маленький спиннер по центру.
        if ((ui.buffering || ui.player == null) && ui.error == null) {
            // Also shown while player is still null, i.e. before the player is attached.
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center).size(56.dp),
                color = CinemaColors.Text100,
                strokeWidth = 4.dp,
            )
        }

        // Сообщение об ошибке.
        ui.error?.let { message ->
            PlayerErrorPanel(
                message = message,
                hint = stringResource(R.string.player_retry_hint),
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}

// ─── Контролы плеера ───

@Composable
private fun PlayerControls(ui: PlayerUiState) {
    // A zero or unknown duration would divide by zero, so the bar stays empty; e.g. 30 000 of 120
    // 000 ms gives 0.25.
    val fraction = if (ui.durationMs > 0) {
        (ui.positionMs.toFloat() / ui.durationMs).coerceIn(0f, 1f)
    } else {
        0f
    }
    // Never negative, so the right-hand label cannot show a double minus.
    val remaining = (ui.durationMs - ui.positionMs).coerceAtLeast(0L)

    Box(modifier = Modifier.fillMaxSize()) {
        // Верхний градиент с заголовком и пилюлей режима.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.8f),
                            Color.Transparent,
                        ),
                    ),
                )
                .padding(start = CinemaDimens.PlayerSidePadding.dp, end = CinemaDimens.PlayerSidePadding.dp, top = 32.dp, bottom = 60.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The title column takes the remaining width so the resize pill stays pinned to the
            // right edge.
            Column(modifier = Modifier.weight(1f)) {
                // An empty showTitle drops the upper line, leaving only the episode title.
                if (ui.showTitle.isNotEmpty()) {
                    Text(
                        text = ui.showTitle.uppercase(),
                        color = CinemaColors.Text100.copy(alpha = 0.7f),
                        style = CinemaType.Overline.copy(
                            fontSize = 13.sp,
                            letterSpacing = 1.5.sp,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Text(
                    text = ui.title.uppercase(),
                    color = CinemaColors.Text100,
                    style = CinemaType.PlayerTitle,
                    modifier = Modifier.padding(top = 10.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Shows the current resize mode, which Menu changes.
            PlayerPill(stringResource(resizeModeLabelRes(ui.resizeMode)))
        }

        // Нижний блок: полоса + тайм-коды + ⇤⏯⇥.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.9f),
                        ),
                    ),
                )
                .padding(start = CinemaDimens.PlayerSidePadding.dp, end = CinemaDimens.PlayerSidePadding.dp, top = 90.dp, bottom = 30.dp),
        ) {
            PlayerProgress(fraction)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This block and the trailing Box both use weight 1f, so the middle badges stay
                // centred whatever the time labels' widths.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = formatPlaybackTime(ui.positionMs),
                        color = CinemaColors.Text100,
                        style = CinemaType.Timecode,
                    )
                    Text(
                        text = " / " + formatPlaybackTime(ui.durationMs),
                        color = CinemaColors.Text100.copy(alpha = 0.5f),
                        style = CinemaType.Timecode,
                    )
                }
                // ⇤10  ⏯  30⇥ — визуальные метки, не фокусируемые.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                ) {
                    // Fixed labels only; the actual step comes from the player's
                    // seekBack/seekForward settings.
                    SeekBadge(10, false)
                    PlayPauseButton(playing = ui.isPlaying)
                    SeekBadge(30, true)
                }
                // Remaining time is right-aligned and prefixed with a minus sign.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                    Text(
                        text = "\u2212" + formatPlaybackTime(remaining),
                        color = CinemaColors.Text100.copy(alpha = 0.8f),
                        style = CinemaType.Timecode,
                    )
                }
            }
        }
    }
}
