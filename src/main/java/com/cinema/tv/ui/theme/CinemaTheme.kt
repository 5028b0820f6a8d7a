/*
 * Wraps content in MaterialTheme with a dark color scheme mapped from CinemaColors, so Material
 * components inside pick up the cinema palette without naming the tokens themselves.
 */
package com.cinema.tv.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun CinemaTheme(content: @Composable () -> Unit) {
    // Primary and secondary share Accent, and onError reuses Background; roles not listed keep the
    // darkColorScheme defaults.
    MaterialTheme(
        colorScheme =
            darkColorScheme(
                primary = CinemaColors.Accent,
                onPrimary = CinemaColors.OnAccent,
                secondary = CinemaColors.Accent,
                onSecondary = CinemaColors.OnAccent,
                background = CinemaColors.Background,
                onBackground = CinemaColors.Text100,
                surface = CinemaColors.Surface,
                onSurface = CinemaColors.Text100,
                surfaceVariant = CinemaColors.SurfaceVariant,
                onSurfaceVariant = CinemaColors.Text72,
                error = CinemaColors.Error,
                onError = CinemaColors.Background,
                outline = CinemaColors.Outline,
            ),
        content = content,
    )
}
