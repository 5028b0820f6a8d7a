/*
 * Holds the app's fixed color palette as ARGB constants in one object, read by CinemaTheme to
 * build the Material scheme and usable directly elsewhere; every text and overlay tint is made
 * from plain white or black by changing alpha.
 */
package com.cinema.tv.ui.theme

import androidx.compose.ui.graphics.Color

/** Color design tokens. */
object CinemaColors {
    // Surfaces
    val Background = Color(0xFF0B0E14)
    val Surface = Color(0xFF151B26)
    val SurfaceVariant = Color(0xFF1F2735)
    val Outline = Color(0xFF2A3344)

    // Accent — coral red
    val Accent = Color(0xFFFF5A3C)
    /**
     * Text on accent uses the same value as Background, so the dark page color sits on coral
     * fills.
     */
    val OnAccent = Color(0xFF0B0E14)

    // Focus — inverted white
    val Focus = Color(0xFFFFFFFF)
    val OnFocus = Color(0xFF0B0E14)

    val Error = Color(0xFFFF8A80)

    // Text opacities
    val Text100 = Color.White
    /**
     * The number in each name is the alpha in percent, so Text82 is white at 0.82 opacity and
     * Text35 at 0.35.
     */
    val Text82 = Color.White.copy(alpha = 0.82f)
    val Text72 = Color.White.copy(alpha = 0.72f)
    val Text62 = Color.White.copy(alpha = 0.62f)
    val Text55 = Color.White.copy(alpha = 0.55f)
    val Text35 = Color.White.copy(alpha = 0.35f)

    // Glass CTAs
    val Glass = Color.White.copy(alpha = 0.12f)
    val GlassActive = Color.White.copy(alpha = 0.18f)
    val GlassActiveBorder = Color.White.copy(alpha = 0.50f)
    /**
     * Built from Surface, so changing Surface also changes Panel, which stays at 92 percent
     * opacity.
     */
    val Panel = Surface.copy(alpha = 0.92f)
    val PlayerPill = Color.Black.copy(alpha = 0.55f)
    val PlayerPillBorder = Color.White.copy(alpha = 0.15f)

    // Progress / track
    val ProgressTrack = Color.White.copy(alpha = 0.22f)
    val ProgressTrackCard = Color.White.copy(alpha = 0.15f)
    val ProgressTrackEpisode = Color.White.copy(alpha = 0.12f)

    // Seek arc
    val SeekArc = Color.White.copy(alpha = 0.50f)
}
