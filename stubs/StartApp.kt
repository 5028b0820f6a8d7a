/*
 * The app's start on this machine, where Robolectric stands in for the Android TV host: launches
 * MainActivity from its launcher intent against the cinema server that -Dcinema.server names (or
 * a stand-in server started here when none is named), waits for the browse screen and prints the
 * texts it shows. Run by the README's start command; it is not one of the tests.
 */
package stubs

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cinema.tv.MainActivity
import com.cinema.tv.R
import com.cinema.tv.prefs.TvPrefs
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        FakeAndroidKeyStore.install()
        val named = System.getProperty("cinema.server")?.takeIf { it.isNotBlank() }
        val local = if (named == null) CinemaServer().start() else null
        val app = ApplicationProvider.getApplicationContext<Context>()
        TvPrefs(app).setBaseUrl(named ?: local!!.url)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<MainActivity>(launcher).use {
            val loading = app.getString(R.string.loading)
            compose.waitUntil(30_000) { compose.onAllNodesWithText(loading).fetchSemanticsNodes().isEmpty() }
            println("== Cinema TV, browse screen (server ${named ?: local!!.url}) ==")
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println(it) }
        }
        local?.close()
    }

    private fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
