/*
 * Draws two focusable TV controls: a rectangular button with an optional second line, and a
 * rounded pill. Each control creates one interaction source, and its clickable modifier publishes
 * focus into that source. The same source is read back to pick colors, to drive the
 * animatedButtonScale value and to feed tvScrollIntoView. Focus takes precedence over the primary
 * or active flag, which takes precedence over the plain style.
 */
package com.cinema.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaDimens
import com.cinema.tv.ui.theme.CinemaType

/** Accent (primary) or glass button with an optional sub label. Focus → focus colors. */
@Composable
fun CinemaButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = true,
    sub: String? = null,
    focusRequester: FocusRequester? = null,
) {
    // Remembered so that focus state survives recomposition, since a fresh source on each pass
    // would read as unfocused.
    val src = remember { MutableInteractionSource() }
    val focused by src.collectIsFocusedAsState()
    val scale = animatedButtonScale(src)
    // Focus is checked first, so a focused primary button shows the focus color rather than the
    // accent.
    val bg = when {
        focused -> CinemaColors.Focus
        primary -> CinemaColors.Accent
        else -> CinemaColors.Glass
    }
    val fg = when {
        focused -> CinemaColors.OnFocus
        primary -> CinemaColors.OnAccent
        else -> CinemaColors.Text100
    }

    // graphicsLayer comes before clip and background so the scale covers the whole drawn shape,
    // clip precedes background so the fill is rounded, and padding follows clickable so the padded
    // area still takes clicks. With indication null, focus shows only through colors and scale.
    Column(
        modifier = modifier
            .tvScrollIntoView(src)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .height(if (sub != null) CinemaDimens.ButtonHeightWithSub.dp else CinemaDimens.ButtonHeight.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .clickable(interactionSource = src, indication = null, onClick = onClick)
            .padding(horizontal = CinemaDimens.ButtonPaddingHorizontal.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(label, color = fg, style = CinemaType.Button)
        if (sub != null) {
            // Because the sub label reuses the foreground color at 75 percent alpha, it changes
            // with focus along with the main label.
            Text(sub, color = fg.copy(alpha = 0.75f), style = CinemaType.ButtonSub)
        }
    }
}

/** Pill that is transparent, or glass with a border when active and unfocused. Focus → focus colors. */
@Composable
fun CinemaPill(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
    focusRequester: FocusRequester? = null,
) {
    val src = remember { MutableInteractionSource() }
    val focused by src.collectIsFocusedAsState()
    val scale = animatedButtonScale(src)
    val bg = when {
        focused -> CinemaColors.Focus
        active -> CinemaColors.GlassActive
        else -> Color.Transparent
    }
    val fg = when {
        focused -> CinemaColors.OnFocus
        active -> CinemaColors.Text100
        else -> CinemaColors.Text62
    }
    // The 50 is a percentage, so at 34 dp height each corner gets a 17 dp radius and the ends are
    // fully round.
    val shape = RoundedCornerShape(50)

    // The border appears only on an active, unfocused pill, because once the pill is focused the
    // focus background marks it instead.
    Box(
        modifier = modifier
            .tvScrollIntoView(src)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .height(CinemaDimens.PillHeight.dp)
            .clip(shape)
            .background(bg)
            .then(
                if (active && !focused) Modifier.border(1.5.dp, CinemaColors.GlassActiveBorder, shape)
                else Modifier
            )
            .clickable(interactionSource = src, indication = null, onClick = onClick)
            .padding(horizontal = CinemaDimens.PillPaddingHorizontal.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = fg, style = CinemaType.Pill)
    }
}
