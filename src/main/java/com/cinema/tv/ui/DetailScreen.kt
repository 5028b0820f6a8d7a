/*
 * One title: poster, meta and description, its seasons and voices (translations) as pills, and
 * the chosen season and voice's episodes with their resume marks. Play starts PlayerActivity with
 * the playable tracks of that choice as a queue, at the resumed episode or the clicked one.
 * Signed in, the favourite flag is shown and toggled on the server.
 */
package com.cinema.tv.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cinema.tv.PlayerActivity
import com.cinema.tv.R
import com.cinema.tv.data.PlayItem
import com.cinema.tv.data.ResumeEntry
import com.cinema.tv.data.TvMovieDetailResponse
import com.cinema.tv.data.TvTrack
import com.cinema.tv.data.formatPlaybackTime
import com.cinema.tv.prefs.ResumeStore
import com.cinema.tv.ui.components.CinemaButton
import com.cinema.tv.ui.components.CinemaPill
import com.cinema.tv.ui.components.EpisodeCard
import com.cinema.tv.ui.components.MetaLine
import com.cinema.tv.ui.components.PosterArt
import com.cinema.tv.ui.components.SectionTitle
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaDimens
import com.cinema.tv.ui.theme.CinemaType

/**
 * A series track is labelled with its code after the title ("Show S1E2"), which ContinueCard
 * strips back to "S1E2"; a film's track, with no episode, takes the title alone.
 */
fun labelForTrack(movieTitle: String, track: TvTrack): String {
    val episode = track.episode ?: return movieTitle
    return "$movieTitle S${track.season ?: 1}E$episode"
}

@Composable
fun DetailScreen(id: Int, vm: CinemaViewModel, onBack: () -> Unit) {
    val state by vm.detailState.collectAsState()
    DisposableEffect(id) {
        vm.loadDetail(id)
        onDispose { vm.clearDetail() }
    }
    Column(
        modifier = Modifier.screenPage(32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        when (val s = state) {
            DetailUiState.Idle, DetailUiState.Loading ->
                Text(stringResource(R.string.loading), color = CinemaColors.Text72, style = CinemaType.Description)
            is DetailUiState.Error -> {
                Text(s.message, color = CinemaColors.Error, style = CinemaType.ErrorText)
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    CinemaButton(stringResource(R.string.retry), { vm.loadDetail(id) })
                    CinemaButton(stringResource(R.string.back), onBack, primary = false)
                }
            }
            is DetailUiState.Ok -> DetailContent(s.data, vm, onBack)
        }
    }
}

@Composable
private fun DetailContent(data: TvMovieDetailResponse, vm: CinemaViewModel, onBack: () -> Unit) {
    val movie = data.movie ?: return
    val context = LocalContext.current
    val favorite by vm.favorite.collectAsState()
    val store = remember { ResumeStore(context) }
    // Read again on each resume, so marks written by the player show on return.
    var marks by remember { mutableStateOf(emptyMap<Int, ResumeEntry>()) }
    OnResume { marks = data.tracks.mapNotNull { t -> store.get(t.id)?.let { t.id to it } }.toMap() }

    val seasons = data.tracks.mapNotNull { it.season }.distinct().sorted()
    // Until a pill is chosen, the season and voice are those of the most recently watched track.
    val last = data.tracks.filter { !it.videoUrl.isNullOrBlank() && it.id in marks }
        .maxByOrNull { marks.getValue(it.id).updatedAt }
    var seasonChoice by remember(data) { mutableStateOf<Int?>(null) }
    val season = seasonChoice ?: last?.season ?: seasons.firstOrNull()
    val inSeason = data.tracks.filter { it.season == season }
    val voices = inSeason.map { it.translation.orEmpty() }.distinct()
    var voiceChoice by remember(data) { mutableStateOf<String?>(null) }
    val voice = (voiceChoice ?: last?.let { it.translation.orEmpty() })?.takeIf { it in voices } ?: voices.firstOrNull().orEmpty()
    val episodes = inSeason.filter { it.translation.orEmpty() == voice }.sortedBy { it.episode ?: 0 }
    val playable = episodes.filter { !it.videoUrl.isNullOrBlank() }
    val queue = playable.map { t ->
        PlayItem(t.id, movie.id, movie.title, movie.posterUrl, labelForTrack(movie.title, t), t.videoUrl.orEmpty())
    }
    fun play(index: Int) = context.startActivity(PlayerActivity.queueIntent(context, queue, index))
    // The most recently watched playable track is where play resumes.
    val resumed = playable.mapNotNull { marks[it.id] }.maxByOrNull { it.updatedAt }
    val resumeIndex = resumed?.let { r -> playable.indexOfFirst { it.id == r.trackId } } ?: 0

    Row {
        PosterArt(movie.posterUrl, movie.title, null, movie.id, modifier = Modifier.width(220.dp))
        Column(Modifier.padding(start = 32.dp).weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(movie.title, color = CinemaColors.Text100, style = CinemaType.ScreenTitle)
            MetaLine(
                listOf(
                    movie.year?.toString().orEmpty(),
                    movie.genre.orEmpty(),
                    stringResource(if (movie.series) R.string.badge_series else R.string.badge_movie),
                    if (movie.series) stringResource(R.string.seasons_n, seasons.size) else "",
                ),
            )
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                if (queue.isNotEmpty()) {
                    if (resumed != null) {
                        val label = if (movie.series) {
                            stringResource(R.string.continue_code, resumed.title.removePrefix(movie.title).trim())
                        } else {
                            stringResource(R.string.watch)
                        }
                        val sub = stringResource(R.string.resume_at, formatPlaybackTime(resumed.positionMs))
                        CinemaButton(label, { play(resumeIndex) }, sub = sub)
                    } else {
                        CinemaButton(stringResource(R.string.play), { play(0) })
                    }
                }
                data.trailerUrl?.takeIf { it.isNotBlank() }?.let { url ->
                    CinemaButton(stringResource(R.string.trailer), {
                        context.startActivity(PlayerActivity.intent(context, url, movie.title))
                    }, primary = false)
                }
                if (vm.isLoggedIn()) {
                    CinemaButton(
                        stringResource(if (favorite) R.string.in_favorites else R.string.add_favorite),
                        { vm.toggleFavorite(movie.id) },
                        primary = false,
                    )
                }
                CinemaButton(stringResource(R.string.back), onBack, primary = false)
            }
            SectionTitle(stringResource(if (movie.series) R.string.about_series else R.string.about_movie))
            Text(movie.description.orEmpty(), color = CinemaColors.Text82, style = CinemaType.Description)
        }
    }

    if (data.tracks.none { !it.videoUrl.isNullOrBlank() }) {
        Text(stringResource(R.string.no_video), color = CinemaColors.Text62, style = CinemaType.Description)
    }
    SectionTitle(stringResource(R.string.tracks))
    if (seasons.isNotEmpty()) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            seasons.forEach { n ->
                CinemaPill(stringResource(R.string.season_n, n), { seasonChoice = n }, active = n == season)
            }
        }
    } else {
        Text(stringResource(R.string.film_voice_hint), color = CinemaColors.Text62, style = CinemaType.Hint)
    }
    if (voices.any { it.isNotBlank() }) {
        Text(stringResource(R.string.voice), color = CinemaColors.Text62, style = CinemaType.Overline)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            voices.forEach { v -> CinemaPill(v, { voiceChoice = v }, active = v == voice) }
        }
        Text(
            if (season != null) stringResource(R.string.tracks_season_voice, season, voice) else stringResource(R.string.tracks_voice, voice),
            color = CinemaColors.Text72,
            style = CinemaType.MetaLine,
        )
    }
    if (movie.series) {
        SectionTitle(stringResource(R.string.episodes))
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(CinemaDimens.ItemGap.dp),
        ) {
            episodes.forEach { t ->
                EpisodeCard(t, hue = ((season ?: 0) * 67 % 360).toFloat(), resume = marks[t.id], onClick = {
                    play(playable.indexOf(t))
                })
            }
        }
    }
}
