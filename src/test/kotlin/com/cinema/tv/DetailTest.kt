/*
 * Tests the detail page: seasons and voices, episode queues, resume, the trailer, favourites, and
 * merging server progress into ResumeStore. No player runs here. startedQueue pops the intent that
 * Robolectric recorded for PlayerActivity and decodes its JSON queue and start index. Most tests
 * click through the launched app. The last one calls CinemaViewModel directly and spins the main
 * looper until the detail state is Ok.
 */
package com.cinema.tv

import android.content.Intent
import com.cinema.tv.data.ApiClient
import com.cinema.tv.data.PlayItem
import com.cinema.tv.data.ProgressSaveRequest
import com.cinema.tv.prefs.ResumeStore
import com.cinema.tv.ui.CinemaViewModel
import com.cinema.tv.ui.DetailUiState
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailTest : AppTest() {
    private val resume get() = ResumeStore(app)

    private fun openTitle(title: String) {
        click(title)
        // The tracks header appears only once the detail has loaded, so later clicks cannot land
        // on the catalog.
        waitFor(str(R.string.tracks).uppercase())
    }

    private fun startedQueue(): Pair<List<PlayItem>, Int> {
        // Pops the oldest activity start that Robolectric recorded since the last call.
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        val items = Gson().fromJson(intent.getStringExtra("extra_queue"), Array<PlayItem>::class.java).toList()
        // A default of -1 makes a missing index fail the index assertions.
        return items to intent.getIntExtra("extra_index", -1)
    }

    @Test
    fun seriesShowsSeasonsVoicesAndEpisodes() {
        launchApp().use {
            openTitle("Тихая гавань")
            waitFor(str(R.string.seasons_n, 2))
            waitFor(str(R.string.tracks_season_voice, 1, "Дубляж"))
            // The voice is chosen before the season, and the header at 431 shows that both choices
            // are kept together.
            click("Субтитры")
            click(str(R.string.season_n, 2))
            waitFor(str(R.string.tracks_season_voice, 2, "Субтитры"))
            waitFor(str(R.string.episode_number, 2))
        }
    }

    @Test
    fun titleWithoutVideoSaysSoAndBackReturns() {
        launchApp().use {
            openTitle("Архив")
            waitFor(str(R.string.no_video))
            assertEquals(0, compose.onAllNodesWithTextCount(str(R.string.play)))
            click(str(R.string.back))
            waitFor(str(R.string.row_new).uppercase())
        }
    }

    @Test
    fun episodePlaysTheSeasonAndVoiceQueueFromThatEpisode() {
        launchApp().use {
            openTitle("Тихая гавань")
            // "02" is the second episode's label. The queue holds only that season and voice,
            // tracks 201 and 202, and starts at index 1, the clicked episode.
            click("02")
            val (queue, index) = startedQueue()
            assertEquals(listOf(201, 202), queue.map { it.trackId })
            assertEquals(1, index)
            assertEquals("Тихая гавань S1E2", queue[1].title)
            assertTrue(queue[1].url.endsWith("/media/202.wav"))
        }
    }

    @Test
    fun playResumesTheLastWatchedEpisode() {
        // Season 2 in the second voice: the title opens at that season and voice.
        resume.update(PlayItem(214, 2, "Тихая гавань", null, "Тихая гавань S2E2", "u"), 30_000, 120_000)
        // With track 214 saved at 30 of 120 seconds, the page offers resume at "0:30". Play queues
        // the season 2 tracks 213 and 214 and starts at the saved one.
        launchApp().use {
            openTitle("Тихая гавань")
            waitFor(str(R.string.resume_at, "0:30"))
            click(str(R.string.continue_code, "S2E2"))
            val (queue, index) = startedQueue()
            assertEquals(listOf(213, 214), queue.map { it.trackId })
            assertEquals(1, index)
        }
    }

    @Test
    fun trailerPlaysAlone() {
        launchApp().use {
            openTitle("Северный ветер")
            click(str(R.string.trailer))
            val (queue, _) = startedQueue()
            assertEquals(1, queue.size)
            assertTrue(queue[0].url.endsWith("/media/trailer-1.wav"))
        }
    }

    @Test
    fun favouriteTogglesOnTheServer() {
        signIn()
        launchApp().use {
            openTitle("Северный ветер")
            click(str(R.string.add_favorite))
            waitFor(str(R.string.in_favorites))
            // The label flips only after the server set changes: first the added id 1, then empty.
            assertEquals(setOf(1), server.favoritesOf("anna"))
            click(str(R.string.in_favorites))
            waitFor(str(R.string.add_favorite))
            assertEquals(emptySet<Int>(), server.favoritesOf("anna"))
        }
    }

    @Test
    fun serverProgressShowsAsResumeMark() {
        val token = signIn()
        // A position of 45.0 seconds kept only on the server appears as the resume mark "0:45".
        runBlocking { ApiClient.create(server.url, "", token).saveProgress(ProgressSaveRequest(201, 45.0, 120.0)) }
        launchApp().use {
            openTitle("Тихая гавань")
            waitFor(str(R.string.resume_at, "0:45"))
        }
    }

    @Test
    fun pullProgressMergesOnlyWhatDiffers() {
        val token = signIn()
        val show = PlayItem(0, 2, "Тихая гавань", null, "Тихая гавань", "u")
        resume.update(show.copy(trackId = 201), 30_000, 120_000)
        resume.update(show.copy(trackId = 202), 30_000, 600_000)
        val kept = resume.get(202)!!.updatedAt
        val api = ApiClient.create(server.url, "", token)
        runBlocking {
            api.saveProgress(ProgressSaveRequest(201, 100.0, 120.0)) // completed on the server
            api.saveProgress(ProgressSaveRequest(202, 30.5, 600.0)) // within a second of the local one
            api.saveProgress(ProgressSaveRequest(204, 40.0, 600.0)) // new here
        }
        // A record with no duration, as another client may leave it.
        OkHttpClient().newCall(
            Request.Builder().url("${server.url}api/progress").header("Authorization", "Bearer $token")
                .post("""{"track_id":203,"position":50}""".toRequestBody("application/json".toMediaType())).build(),
        ).execute().close()
        // The pause makes any rewrite of 202 stamp an updatedAt that differs from kept.
        Thread.sleep(5)

        val vm = CinemaViewModel(app)
        vm.loadDetail(2)
        // The assertions run once the state is Ok, which shows that the merge is complete by then.
        awaitMain { vm.detailState.value is DetailUiState.Ok }
        assertNull(resume.get(201))
        assertEquals(kept, resume.get(202)!!.updatedAt)
        assertNull(resume.get(203))
        assertEquals(40_000L, resume.get(204)!!.positionMs)
        assertEquals("Тихая гавань S1E2", resume.get(204)!!.title)
    }
}
