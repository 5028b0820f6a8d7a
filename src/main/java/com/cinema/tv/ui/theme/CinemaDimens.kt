/*
 * Collects fixed layout sizes for the home rows, the detail backdrop and the player controls in
 * one object; most are plain Int constants that callers must turn into Dp, and only the corner
 * radii are stored as Dp.
 */
package com.cinema.tv.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Layout tokens. */
object CinemaDimens {
    const val TopBarHeight = 72
    const val HeroHeight = 400
    const val FirstRowOverlap = 0

    const val ScreenSidePadding = 48
    const val PosterCardWidth = 180
    const val ContinueCardWidth = 170
    const val ItemGap = 16
    const val RowGap = 30

    const val DetailBackdropHeight = 470
    const val EpisodeCardWidth = 196
    const val EpisodeArtHeight = 110

    /**
     * These are Dp values rather than const Int because const can hold only primitives and String.
     */
    val RadiusCard: Dp = 12.dp
    val RadiusPanel: Dp = 14.dp
    val RadiusBadge: Dp = 4.dp

    const val PlayerSidePadding = 56
    const val SeekBadgeSize = 56
    const val PlayButtonSize = 84
    const val ButtonHeight = 46
    const val ButtonHeightWithSub = 52
    const val ProgressHeight = 6
    const val PillHeight = 34
    const val PillPaddingHorizontal = 16
    const val ButtonPaddingHorizontal = 26
}
