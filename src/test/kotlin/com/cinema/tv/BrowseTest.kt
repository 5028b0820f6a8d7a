/*
 * Drives the launched app through the catalog screen. It checks that the rows render, that a
 * poster click opens its detail page, that a saved resume point appears in the continue row, and
 * that a load error offers a retry that works. Row headers are matched in upper case, the form in
 * which they are shown.
 */
package com.cinema.tv

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.cinema.tv.data.PlayItem
import com.cinema.tv.prefs.ResumeStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest : AppTest() {
    @Test
    fun launcherIntentShowsTheCatalogRows() {
        launchApp().use {
            waitFor(str(R.string.row_new).uppercase()).assertIsDisplayed()
            waitFor(str(R.string.row_series).uppercase())
            waitFor("Тихая гавань")
            // The stand-in server's unavailable title stays out of the list.
            compose.waitForIdle()
            // waitForIdle runs first so that a count of zero means the title is left out, not that
            // it has yet to load.
            assert(compose.onAllNodesWithTextCount("Премьера") == 0)
        }
    }

    @Test
    fun posterOpensItsTitle() {
        launchApp().use {
            click("Ночной рейс")
            waitFor(str(R.string.about_movie).uppercase())
            waitFor("Пилот узнаёт, что на борту есть пассажир без билета.")
        }
    }

    @Test
    fun continueRowListsWhatWasWatchedAndOpensIt() {
        // Storing 30_000 ms of 120_000 leaves 90 seconds, which the row shows as "1:30".
        ResumeStore(app).update(PlayItem(202, 2, "Тихая гавань", null, "Тихая гавань S1E2", "u"), 30_000, 120_000)
        launchApp().use {
            waitFor(str(R.string.continue_watching).uppercase())
            waitFor("S1E2")
            waitFor(str(R.string.continue_remaining, "1:30"))
            // The card's poster, beside the label in the continue row, takes the click.
            compose.onNode(
                hasClickAction() and hasParent(
                    SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange) and
                        hasAnyDescendant(hasText("S1E2")),
                ),
            ).performClick()
            // Only a series page shows this header, so it proves the clicked card opened the
            // series.
            waitFor(str(R.string.about_series).uppercase())
        }
    }

    @Test
    fun errorShowsRetryThatLoadsAgain() {
        val url = server.url
        server.close()
        launchApp().use {
            waitFor(str(R.string.error_load))
            // The new server reuses the closed one's port, so the base URL saved in prefs reaches
            // it when retry is clicked.
            server = stubs.CinemaServer(port = java.net.URI(url).port).start()
            click(str(R.string.retry))
            waitFor("Северный ветер")
        }
    }
}
