package com.cinema.tv

import android.app.Application
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cinema.tv.data.ApiClient
import com.cinema.tv.data.LoginRequest
import com.cinema.tv.prefs.TvPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import stubs.CinemaServer
import stubs.FakeAndroidKeyStore

/** The stand-in server, the Keystore stand-in and the app's settings pointed at the server. */
@OptIn(ExperimentalTestApi::class)
abstract class AppTest {
    // Effects run on the main thread, as they do on a device.
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)
    lateinit var server: CinemaServer
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val prefs: TvPrefs get() = TvPrefs(app)

    @Before
    fun startServer() {
        // Each test has a new Application in the same class loader, but lifecycle's factory keeps
        // the first one and FileProvider the first app's folders in static fields: dropped here.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>)
            .clear()
        FakeAndroidKeyStore.install()
        server = CinemaServer().start()
        prefs.setBaseUrl(server.url)
    }

    @After
    fun stopServer() = server.close()

    fun launchApp(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring)[0]
    }

    /** Clicks the first clickable node that shows [text]. */
    fun click(text: String) {
        val node = hasText(text) and hasClickAction()
        compose.waitUntil(15_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(node)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Signs in as the stand-in server's user anna through the app's own client. */
    fun signIn(): String {
        val token = runBlocking { ApiClient.create(server.url, "").login(LoginRequest("anna", "kino-2024")).token }
        prefs.saveLogin(token, "anna")
        return token
    }
}

fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String): Int =
    onAllNodesWithText(text).fetchSemanticsNodes().size

/**
 * Runs the main looper, its clock moving on with the real one so that delays elapse, until [done]
 * holds, as the app's coroutines and callbacks need.
 */
fun awaitMain(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
    }
}
