/*
 * Small stateless text composables for the TV interface: a dot-separated metadata row, an
 * uppercased section heading and the two-color wordmark. Each applies the caller's Modifier to its
 * outer element and takes colors and text styles from the shared theme objects, so they can be
 * used in any order.
 */
package com.cinema.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaType

/** Meta row of non-blank items, dot-separated. */
@Composable
fun MetaLine(items: List<String>, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Blank entries are dropped before indexing, so separators go only between shown items:
        // ["2021", "", "PG"] renders "2021  ·  PG" with no doubled dot. An empty or all-blank list
        // leaves the Row empty.
        items.filter { it.isNotBlank() }.forEachIndexed { i, item ->
            if (i > 0) Text("  ·  ", color = CinemaColors.Text55, style = CinemaType.MetaLine)
            Text(item, color = CinemaColors.Text72, style = CinemaType.MetaLine)
        }
    }
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first and the 14dp bottom padding is chained after it, so the
    // gap sits inside any size or background the caller sets.
    Text(
        text = text.uppercase(),
        modifier = modifier.padding(bottom = 14.dp),
        color = CinemaColors.Text100,
        style = CinemaType.RowTitle,
    )
}

/** Wordmark: "CINEMA" followed by " TV" in the accent color. */
@Composable
fun Wordmark(modifier: Modifier = Modifier) {
    Text(
        text = buildAnnotatedString {
            // Both parts sit in one annotated string, so they share the Wordmark style and line
            // and differ only in color. The space before "TV" belongs to the accent span.
            withStyle(SpanStyle(color = CinemaColors.Text100)) { append("CINEMA") }
            withStyle(SpanStyle(color = CinemaColors.Accent)) { append(" TV") }
        },
        modifier = modifier,
        style = CinemaType.Wordmark,
    )
}
