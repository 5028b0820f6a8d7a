/*
 * Exercises PlayerActivity together with PlaybackService under Robolectric. It covers resume,
 * progress reporting, remote keys, error handling and service teardown, along with
 * ResumeStore.isResumable, toMediaItem and ProgressSync. bindService must run before an activity
 * starts: it creates the service and registers its binder so that the activity's bind reaches it.
 * launch then waits for a session, and play also waits for the full queue to load and start. Keys
 * go to the compose root and reach the service's player through the controller, so checks wait in
 * awaitMain. stopService destroys whatever service a test leaves bound.
 */
package com.cinema.tv

import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ActivityScenario
import com.cinema.tv.data.PlayItem
import com.cinema.tv.data.ProgressSync
import com.cinema.tv.prefs.ResumeStore
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {
    private val resume get() = ResumeStore(app)
    /**
     * Media URLs are built from the track id, so an id with no file on the server yields a
     * playback error.
     */
    private fun episode(trackId: Int, n: Int) =
        PlayItem(trackId, 2, "Тихая гавань", null, "Тихая гавань S1E$n", "${server.url}media/$trackId.wav")

    private var service: ServiceController<PlaybackService>? = null

    /** The system's binding of the session service, which the host does on a device. */
    private fun bindService(): ServiceController<PlaybackService> {
        val controller = Robolectric.buildService(PlaybackService::class.java).create()
        val cn = ComponentName(app, PlaybackService::class.java)
        // Binding with the MediaSessionService interface action returns the binder that session
        // controllers connect through.
        val binder = controller.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(cn))
        // From here on, Robolectric answers any bindService for cn with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(cn, binder)
        service = controller
        return controller
    }

    @After
    fun stopService() {
        service?.destroy()
    }

    /** Starts the player on the queue; the player is the service's, once the activity connected. */
    private fun launch(items: List<PlayItem>, index: Int): Pair<ActivityScenario<PlayerActivity>, ExoPlayer> {
        val bound = bindService().get()
        val scenario = ActivityScenario.launch<PlayerActivity>(PlayerActivity.queueIntent(app, items, index))
        // A session shows up once the activity's controller has connected.
        awaitMain { bound.sessions.isNotEmpty() }
        return scenario to bound.sessions.single().player as ExoPlayer
    }

    /** The stand-in streams media at twice its rate, so playback moves on in short bursts. */
    private fun play(items: List<PlayItem>, index: Int): Pair<ActivityScenario<PlayerActivity>, ExoPlayer> {
        val (scenario, player) = launch(items, index)
        // Matching the item count shows that the activity handed over the whole queue, not just
        // the start item.
        awaitMain { player.mediaItemCount == items.size && player.playWhenReady }
        return scenario to player
    }

    private fun key(k: Key) {
        compose.onRoot().performKeyInput { pressKey(k) }
        // Waits for the key's effects to settle in composition before the test goes on.
        compose.waitForIdle()
    }

    @Test
    fun queuePlaysFromTheResumePointAndAdvances() {
        resume.update(episode(202, 2), 30_000, 120_000)
        // The start index 7 lies beyond the two items, yet playback lands on item 1 at its 30 s
        // resume point.
        val (scenario, player) = play(listOf(episode(201, 1), episode(202, 2)), 7)
        scenario.use {
            assertEquals(1, player.currentMediaItemIndex)
            // The one-second window allows for playback that runs before the check.
            assertTrue(player.currentPosition in 30_000..31_000)
            awaitMain { player.currentPosition > 33_000 }
            key(Key.DirectionUp)
            waitFor("ТИХАЯ ГАВАНЬ S1E2")
            // The substring "0:3" matches any elapsed time from 0:30 to 0:39.
            waitFor("0:3", substring = true)
        }
    }

    @Test
    fun progressGoesToBothStoresAndAFinishedItemIsCleared() {
        signIn()
        val film = PlayItem(101, 1, "Северный ветер", null, "Северный ветер", "${server.url}media/101.wav")
        val (scenario, player) = play(listOf(film), 0)
        scenario.use {
            player.seekTo(40_000)
            awaitMain { player.currentPosition > 41_000 }
            // Playback outruns the clock here, so it stops before the activity pauses.
            player.pause()
            // Dropping to STARTED pauses the activity, and that writes the local record; the
            // server copy follows, in seconds.
            scenario.moveToState(Lifecycle.State.STARTED)
            assertTrue(resume.get(101)!!.positionMs > 40_000)
            // The server stores position as a Double in seconds, and a missing record counts as
            // 0.0.
            awaitMain { (server.progressOf("anna")[101]?.get("position") as Double? ?: 0.0) > 40.0 }

            scenario.moveToState(Lifecycle.State.RESUMED)
            player.seekTo(178_500)
            player.play()
            awaitMain { player.playbackState == Player.STATE_ENDED }
            // Once playback reaches STATE_ENDED, the finished item is removed from both the server
            // and ResumeStore.
            awaitMain { server.progressOf("anna").isEmpty() }
            assertNull(resume.get(101))
        }
    }

    @Test
    fun serviceSeeksByTenAndThirtySecondsAndReleasesOnDestroy() {
        val (scenario, player) = launch(listOf(episode(201, 1)), 0)
        // The activity is closed first to show that the session and its player outlive it until
        // the service is destroyed.
        scenario.close()
        val bound = service!!
        val session = bound.get().sessions.single()
        // These increments are what the key test expects: Right moves 30 s forward and Left 10 s
        // back.
        assertEquals(10_000L, player.seekBackIncrement)
        assertEquals(30_000L, player.seekForwardIncrement)
        bound.destroy()
        // Cleared so that @After does not destroy the service a second time.
        service = null
        assertTrue(player.isReleased)
        assertFalse(bound.get().isSessionAdded(session))
    }

    @Test
    fun leavingBeforeTheControllerConnectsStartsNothing() {
        val bound = bindService().get()
        Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.queueIntent(app, listOf(episode(201, 1)), 0))
            .create().start().resume().pause().stop().destroy()
        awaitMain { bound.sessions.isNotEmpty() }
        val session = bound.sessions.single()
        // Only the service's own notification controller stays connected.
        awaitMain { session.connectedControllers.size == 1 }
        var turns = 0
        // Fifty polls, each of at least 10 ms sleep and 10 ms idle, give a late controller about
        // half a second or more.
        awaitMain { ++turns > 50 } // time enough for a kept controller to load its queue
        assertFalse(session.player.playWhenReady)
        // With no queue and no play request, the leaving activity left nothing for the player to
        // do.
        assertEquals(0, session.player.mediaItemCount)
    }

    @Test
    fun remoteKeysSeekToggleResizeAndMoveOn() {
        val (scenario, player) = play(listOf(episode(201, 1), episode(202, 2)), 0)
        scenario.use {
            key(Key.MediaPause)
            awaitMain { !player.playWhenReady }
            var turns = 0
            // About twenty turns of at least 20 ms each let the pause reach the controller before
            // the position is read.
            awaitMain { ++turns > 20 } // the controller hears of the pause
            val paused = player.currentPosition
            // Keys reach the service's player through the controller, a few main-loop turns later.
            key(Key.DirectionRight)
            // From the paused position, Right should give +30_000 and Left then +20_000, each
            // within 1_500 ms.
            awaitMain { abs(player.currentPosition - (paused + 30_000)) <= 1_500 }
            key(Key.DirectionLeft)
            awaitMain { abs(player.currentPosition - (paused + 20_000)) <= 1_500 }
            key(Key.DirectionCenter)
            awaitMain { player.playWhenReady }
            key(Key.MediaPause)
            awaitMain { !player.playWhenReady }

            // The resize label starts at fill, and Menu steps it to fit and then to zoom.
            waitFor(str(R.string.resize_fill))
            key(Key.Menu)
            waitFor(str(R.string.resize_fit))
            key(Key.Menu)
            waitFor(str(R.string.resize_zoom))

            // Down only shows the controls until the end is near; then the card offers the next one.
            key(Key.DirectionDown)
            // Before the end is near, Down leaves the current item unchanged.
            assertEquals(0, player.currentMediaItemIndex)
            player.seekTo(90_000)
            // The overlay learns of the near end on its next one-second tick.
            awaitMain { compose.onAllNodesWithText(str(R.string.next_episode_hint).uppercase()).fetchSemanticsNodes().isNotEmpty() }
            // With the next-episode hint showing, Down moves to item 1, and MediaPrevious then
            // returns to item 0.
            key(Key.DirectionDown)
            awaitMain { player.currentMediaItemIndex == 1 }
            key(Key.MediaPrevious)
            awaitMain { player.currentMediaItemIndex == 0 }
        }
    }

    @Test
    fun errorPanelIgnoresKeysButCenterRetries() {
        // No media exists for id 999 on the server, so loading this item fails.
        val broken = episode(201, 1).copy(url = "${server.url}media/999.wav")
        val (scenario, player) = launch(listOf(broken), 0)
        scenario.use {
            awaitMain { player.playerError != null }
            waitFor(str(R.string.player_retry_hint))
            key(Key.MediaNext)
            key(Key.DirectionCenter)
            // Center restarts loading, seen as buffering or as a cleared error.
            awaitMain { player.playbackState == Player.STATE_BUFFERING || player.playerError == null }
        }
    }

    @Test
    fun missingOrEmptyQueueClosesThePlayer() {
        // Both an empty list and JSON that cannot be parsed finish the activity, which ends up
        // DESTROYED.
        val empty = Intent(app, PlayerActivity::class.java).putExtra("extra_queue", "[]")
        ActivityScenario.launch<PlayerActivity>(empty).use { assertEquals(Lifecycle.State.DESTROYED, it.state) }
        val broken = Intent(app, PlayerActivity::class.java).putExtra("extra_queue", "{")
        ActivityScenario.launch<PlayerActivity>(broken).use { assertEquals(Lifecycle.State.DESTROYED, it.state) }
    }

    @Test
    fun mediaItemTakesMkvTypeIdAndArtwork() {
        // The ".mkv" path gets the Matroska MIME type even with a query string, the track id
        // becomes mediaId, and the poster URL becomes artwork. A ".wav" item with no poster has
        // neither set.
        val mkv = PlayItem(7, 2, "Show", "http://h/p.png", "Show S1E1", "http://h/ep1.mkv?token=x").toMediaItem()
        assertEquals(MimeTypes.VIDEO_MATROSKA, mkv.localConfiguration!!.mimeType)
        assertEquals("7", mkv.mediaId)
        assertEquals("http://h/p.png", mkv.mediaMetadata.artworkUri.toString())
        assertEquals("Show S1E1", mkv.mediaMetadata.title)
        val wav = PlayItem(8, 2, "Show", null, "Show S1E2", "http://h/ep2.wav").toMediaItem()
        assertNull(wav.localConfiguration!!.mimeType)
        assertNull(wav.mediaMetadata.artworkUri)
    }

    @Test
    fun resumableNeedsFiveSecondsInAndAMinuteLeft() {
        // At least 5_000 ms in and at least 60_000 ms left are both required. For example, 5_000
        // of 65_000 leaves exactly 60_000 and passes, while 5_001 leaves 59_999 and fails.
        assertFalse(ResumeStore.isResumable(4_999, 600_000))
        assertTrue(ResumeStore.isResumable(5_000, 65_000))
        assertFalse(ResumeStore.isResumable(5_001, 65_000))
    }

    @Test
    fun progressSyncSavesDeletesAndFetchesOnlyAskedTracks() {
        // Without a token nothing is sent, and the 300 ms sleep gives a stray send time to show
        // up.
        ProgressSync.report(app, 201, 30_000, 120_000)
        Thread.sleep(300)
        assertTrue(server.progressOf("anna").isEmpty()) // no token, nothing sent
        signIn()
        ProgressSync.report(app, 201, 30_000, 120_000)
        ProgressSync.report(app, 202, 45_000, 120_000)
        awaitMain { server.progressOf("anna").size == 2 }
        // 30_000 ms is stored as 30.0 seconds.
        assertEquals(30.0, server.progressOf("anna")[201]!!["position"])
        // 119_000 of 120_000 leaves only one second, so 202 counts as finished and its server
        // record is deleted.
        ProgressSync.report(app, 202, 119_000, 120_000)
        awaitMain { server.progressOf("anna").keys == setOf(201) }
        // fetchFor returns only the requested ids that the server holds, so 999 is absent.
        val fetched = runBlocking { ProgressSync.fetchFor(app, listOf(201, 999)) }
        assertEquals(setOf(201), fetched.keys)
        assertEquals(120.0, fetched[201]!!.duration)
    }
}
