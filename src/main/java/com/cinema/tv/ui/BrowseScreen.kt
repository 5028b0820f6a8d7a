/*
 * The start screen: the wordmark and the settings button over the catalog's state. Loaded, it
 * shows the continue-watching row from ResumeStore, read again each time the screen resumes, then
 * rows of new titles, films and series. Every card opens its title through onOpen.
 */
package com.cinema.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cinema.tv.R
import com.cinema.tv.data.ResumeEntry
import com.cinema.tv.data.TvMovieSummary
import com.cinema.tv.prefs.ResumeStore
import com.cinema.tv.ui.components.CinemaButton
import com.cinema.tv.ui.components.ContinueCard
import com.cinema.tv.ui.components.MetaLine
import com.cinema.tv.ui.components.PosterArt
import com.cinema.tv.ui.components.SectionTitle
import com.cinema.tv.ui.components.Wordmark
import com.cinema.tv.ui.components.cinemaCardFocus
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaDimens
import com.cinema.tv.ui.theme.CinemaType

/** A whole screen on the page colour, scrolling down, with the side padding. */
@Composable
internal fun Modifier.screenPage(vertical: Dp): Modifier = fillMaxSize()
    .background(CinemaColors.Background)
    .verticalScroll(rememberScrollState())
    .padding(horizontal = CinemaDimens.ScreenSidePadding.dp, vertical = vertical)

/** How many of the server's first titles the "new" row shows. */
private const val NEW_ROW_SIZE = 10

@Composable
fun BrowseScreen(vm: CinemaViewModel, onOpen: (Int) -> Unit, onSettings: () -> Unit) {
    val state by vm.listState.collectAsState()
    val context = LocalContext.current
    val resume = remember { ResumeStore(context) }
    var continueWatching by remember { mutableStateOf(emptyList<ResumeEntry>()) }
    OnResume { continueWatching = resume.continueWatching() }
    LaunchedEffect(Unit) { vm.loadList() }

    Column(
        modifier = Modifier.screenPage(24.dp),
        verticalArrangement = Arrangement.spacedBy(CinemaDimens.RowGap.dp),
    ) {
        // The settings button stays in every state, so a wrong server can still be changed.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Wordmark()
                Text(stringResource(R.string.browse_subtitle), color = CinemaColors.Text62, style = CinemaType.Hint)
            }
            CinemaButton(stringResource(R.string.settings), onSettings, primary = false)
        }
        when (val s = state) {
            ListUiState.Loading -> Text(stringResource(R.string.loading), color = CinemaColors.Text72, style = CinemaType.Description)
            ListUiState.Empty -> Text(stringResource(R.string.no_movies), color = CinemaColors.Text72, style = CinemaType.Description)
            is ListUiState.Error -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.error_load), color = CinemaColors.Text100, style = CinemaType.ErrorText)
                Text(s.message, color = CinemaColors.Error, style = CinemaType.Description)
                CinemaButton(stringResource(R.string.retry), { vm.loadList() })
            }
            is ListUiState.Ok -> {
                if (continueWatching.isNotEmpty()) {
                    CardRow(stringResource(R.string.continue_watching)) {
                        continueWatching.forEach { entry -> ContinueCard(entry, { onOpen(entry.movieId) }) }
                    }
                }
                MovieRow(stringResource(R.string.row_new), s.movies.take(NEW_ROW_SIZE), onOpen)
                MovieRow(stringResource(R.string.row_movies), s.movies.filter { !it.series }, onOpen)
                MovieRow(stringResource(R.string.row_series), s.movies.filter { it.series }, onOpen)
            }
        }
    }
}

@Composable
private fun CardRow(title: String, cards: @Composable () -> Unit) {
    Column {
        SectionTitle(title)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(CinemaDimens.ItemGap.dp),
        ) { cards() }
    }
}

/** An empty row is left out. */
@Composable
private fun MovieRow(title: String, movies: List<TvMovieSummary>, onOpen: (Int) -> Unit) {
    if (movies.isEmpty()) return
    CardRow(title) {
        movies.forEach { movie -> PosterCard(movie) { onOpen(movie.id) } }
    }
}

@Composable
private fun PosterCard(movie: TvMovieSummary, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(CinemaDimens.RadiusCard)
    Column(
        modifier = Modifier
            .width(CinemaDimens.PosterCardWidth.dp)
            .cinemaCardFocus(interaction, shape)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
    ) {
        Box(Modifier.clip(shape)) {
            PosterArt(movie.posterUrl, movie.title, null, movie.id)
        }
        Text(
            movie.title,
            modifier = Modifier.padding(top = 10.dp),
            color = CinemaColors.Text100,
            style = CinemaType.CardTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        val badge = stringResource(if (movie.series) R.string.badge_series else R.string.badge_movie)
        MetaLine(listOf(movie.year?.toString().orEmpty(), movie.genre.orEmpty(), badge))
    }
}
