/*
 * Compose modifiers that react to focus reported by an InteractionSource: keeping the focused
 * element on screen, animating a scale, lifting a shadow and drawing a border. cinemaCardFocus
 * chains tvScrollIntoView first, so scrolling, scaling, layering and border all follow the same
 * focus state. animatedButtonScale exposes only the animated value for callers that apply scale
 * themselves.
 */
package com.cinema.tv.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.cinema.tv.ui.theme.CinemaColors

/**
 * Shared by both scale animations so cards and buttons move along the same curve.
 */
private val FocusEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

@Composable
fun Modifier.tvScrollIntoView(source: InteractionSource): Modifier {
    val requester = remember { BringIntoViewRequester() }
    val focused by source.collectIsFocusedAsState()
    // Keyed on focus, so the effect restarts on every change, but only gaining focus scrolls;
    // losing focus does nothing.
    LaunchedEffect(focused) {
        if (focused) requester.bringIntoView()
    }
    // Attaching the requester to this node tells bringIntoView whose bounds to scroll into view.
    return this.bringIntoViewRequester(requester)
}

/**
 * Focus animation for Android TV cards: scales the card, raises its shadow,
 * draws a focus border and scrolls it into view when focused.
 */
@Composable
fun Modifier.cinemaCardFocus(
    source: InteractionSource,
    shape: Shape,
    scale: Float = 1.08f
): Modifier {
    val focused by source.collectIsFocusedAsState()
    val animatedScale by animateFloatAsState(
        targetValue = if (focused) scale else 1f,
        animationSpec = tween(durationMillis = 180, easing = FocusEasing),
        label = "cinemaCardScale"
    )
    // shadowElevation is in pixels, so 16dp is converted; at density 2.0 this gives 32px.
    val elevationPx = with(LocalDensity.current) { 16.dp.toPx() }

    return this
        .tvScrollIntoView(source)
        .zIndex(if (focused) 1f else 0f)
        .graphicsLayer {
            scaleX = animatedScale
            scaleY = animatedScale
            shadowElevation = if (focused) elevationPx else 0f
            // The shape makes the shadow follow the card outline, and turning clipping off keeps
            // the scaled content and shadow from being cut.
            this.shape = shape
            clip = false
        }
        .then(
            if (focused) {
                Modifier.border(
                    width = 3.dp,
                    color = CinemaColors.Focus,
                    shape = shape
                )
            } else Modifier
        )
}

/** Convenience scale if a component needs to read focus scale directly. */
@Composable
fun animatedButtonScale(
    source: InteractionSource,
    focusedScale: Float = 1.05f
): Float {
    val focused by source.collectIsFocusedAsState()
    // Reading value here recomposes the caller on each animation frame.
    return animateFloatAsState(
        targetValue = if (focused) focusedScale else 1f,
        animationSpec = tween(durationMillis = 160, easing = FocusEasing),
        label = "cinemaButtonScale"
    ).value
}
