/*
 * Holds playback screen state as Compose snapshot state, so any composable reading a field
 * recomposes when it changes; controls start visible and no player is attached.
 */
package com.cinema.tv

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout

internal class PlayerUiState {
    var controlsVisible by mutableStateOf(true)
    var controlsToken by mutableStateOf(0)
    var player by mutableStateOf<Player?>(null)
    var isPlaying by mutableStateOf(false)
    var buffering by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var title by mutableStateOf("")
    var hasNext by mutableStateOf(false)
    var nearEnd by mutableStateOf(false)
    /**
     * Both start at zero, so any ratio of position to duration needs a zero check.
     */
    var positionMs by mutableStateOf(0L)
    var durationMs by mutableStateOf(0L)
    // Player view resize mode value
    var resizeMode by mutableStateOf(AspectRatioFrameLayout.RESIZE_MODE_FILL)
    var showTitle by mutableStateOf("")
    var nextTitle by mutableStateOf("")
}
