/*
 * Builds the two font families that the type scale uses, each face taken from one variable font
 * file with its weight axis pinned to the declared weight.
 */
package com.cinema.tv.ui.theme

import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

import com.cinema.tv.R

/**
 * Only Bold and ExtraBold are registered, so a style asking for another weight gets whichever face
 * Compose's weight matching picks.
 */
val UnboundedFamily = FontFamily(
    unbounded(FontWeight.Bold),
    unbounded(FontWeight.ExtraBold),
)

val OnestFamily = FontFamily(
    onest(FontWeight.Normal),
    onest(FontWeight.Medium),
    onest(FontWeight.SemiBold),
    onest(FontWeight.Bold),
)

/**
 * The weight axis takes the numeric weight: ExtraBold gives wght 800, so the file draws at 800
 * rather than at its default instance.
 */
@OptIn(ExperimentalTextApi::class)
private fun unbounded(weight: FontWeight) = Font(
    R.font.unbounded_variable,
    weight = weight,
    variationSettings = FontVariation.Settings(FontVariation.weight(weight.weight)),
)

@OptIn(ExperimentalTextApi::class)
private fun onest(weight: FontWeight) = Font(
    R.font.onest_variable,
    weight = weight,
    variationSettings = FontVariation.Settings(FontVariation.weight(weight.weight)),
)
