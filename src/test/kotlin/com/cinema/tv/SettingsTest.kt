/*
 * Covers settings and sign-in: the server URL, password and QR login, sign-out, login error
 * messages, TvPrefs normalisation and key migration, and QrLogin polling. The UI tests use the
 * launched app through type and click. confirmQr acts as the phone: it posts credentials to a QR
 * confirm URL with a plain OkHttp client and returns the HTTP code. The other tests call
 * CinemaViewModel.login, TvPrefs and QrLogin directly inside runBlocking.
 */
package com.cinema.tv

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.cinema.tv.data.ApiClient
import com.cinema.tv.data.QrLogin
import com.cinema.tv.data.QrSession
import com.cinema.tv.prefs.TvPrefs
import com.cinema.tv.ui.CinemaViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    private fun type(label: String, value: String) {
        // Matching on the set-text action as well as the label skips buttons that show the same
        // text.
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
    }

    private fun openSettings() {
        click(str(R.string.settings))
        waitFor(str(R.string.server_url))
    }

    private fun confirmQr(confirmUrl: String, password: String = "kino-2024") = OkHttpClient().newCall(
        Request.Builder().url(confirmUrl)
            .post("""{"username":"anna","password":"$password"}""".toRequestBody("application/json".toMediaType())).build(),
    ).execute().use { it.code }

    @Test
    fun savedServerIsUsedByBrowse() {
        val url = server.url
        // An unreachable base makes the first load fail, so the error screen shows before settings
        // opens.
        prefs.setBaseUrl("http://127.0.0.1:9/")
        launchApp().use {
            waitFor(str(R.string.error_load))
            openSettings()
            type(str(R.string.server_url), url)
            click(str(R.string.save))
            waitFor("Северный ветер")
            // server.url already has its scheme and trailing slash, so saving stores it unchanged.
            assertEquals(url, prefs.baseUrl())
        }
    }

    @Test
    fun passwordSignInStoresTheServersToken() {
        launchApp().use {
            openSettings()
            click(str(R.string.login))
            // Logging in with empty fields shows the fill-fields message and does not submit.
            waitFor(str(R.string.login_fill_fields))
            type(str(R.string.username), "anna")
            type(str(R.string.password), "kino-2024")
            click(str(R.string.login))
            waitFor(str(R.string.row_new).uppercase())
            assertEquals("anna", server.userOfToken(prefs.token()))
            assertEquals("anna", prefs.username())
        }
    }

    @Test
    fun qrSignInCompletesWhenAPhoneConfirms() {
        launchApp().use {
            openSettings()
            waitFor(str(R.string.qr_hint))
            // Opening settings starts a QR session, and the server lists its confirm URL once that
            // session exists.
            awaitMain { server.pendingQrUrls().isNotEmpty() }
            assertEquals(200, confirmQr(server.pendingQrUrls().single()))
            // The app polls after the confirm and stores the token it receives.
            awaitMain { prefs.token().isNotEmpty() }
            waitFor(str(R.string.row_new).uppercase())
            assertEquals("anna", server.userOfToken(prefs.token()))
            assertEquals("anna", prefs.username())
        }
    }

    @Test
    fun signOutForgetsTheTokenAndTheServerEndsIt() {
        val token = signIn()
        launchApp().use {
            openSettings()
            waitFor(str(R.string.account_logged_in, "anna"))
            click(str(R.string.logout))
            waitFor(str(R.string.row_new).uppercase())
            assertEquals("", prefs.token())
            // The sign-out request reaches the server asynchronously, so the check waits until the
            // token no longer resolves to a user.
            awaitMain { server.userOfToken(token) == null }
        }
    }

    @Test
    fun loginMessagesFollowTheServersAnswer() = runBlocking {
        val vm = CinemaViewModel(app)
        val base = server.url
        assertEquals(str(R.string.login_bad_credentials), vm.login(base, "", "anna", "wrong"))
        assertEquals(str(R.string.login_blocked), vm.login(base, "", "boris", "kino-2024"))
        repeat(4) { vm.login(base, "", "anna", "wrong") }
        // The call at 880 and the four at 882 make five failures for this user, after which even
        // the right password gets the too-many message.
        assertEquals(str(R.string.login_too_many), vm.login(base, "", "anna", "kino-2024"))
        // A path that the server answers with 404 maps to its own message.
        assertEquals(str(R.string.error_api_404), vm.login("${base}nowhere/", "", "boris", "x"))
        val offline = vm.login("http://127.0.0.1:9/", "", "boris", "x")
        // An unreachable host gives a non-blank message other than the generic login failure.
        assertTrue(offline!!.isNotBlank() && offline != str(R.string.login_failed))
        // None of these failed logins stored a token.
        assertEquals("", prefs.token())
    }

    @Test
    fun prefsNormalizeMoveTheLegacyKeyAndForgetOnlyOn401() {
        assertEquals("https://cinema.local/", TvPrefs.normalizeBase(" cinema.local "))
        assertEquals("http://10.0.0.2:8080/", TvPrefs.normalizeBase("http://10.0.0.2:8080"))
        assertEquals(TvPrefs.normalizeBase("https://cinema-server.example/"), TvPrefs.normalizeBase(""))

        // commit writes synchronously, so the new TvPrefs sees the old key, moves it, and removes
        // the raw entry.
        app.getSharedPreferences("cinema_tv", 0).edit().putString("tv_api_key", "old-key").commit()
        assertEquals("old-key", TvPrefs(app).apiKey())
        assertNull(app.getSharedPreferences("cinema_tv", 0).getString("tv_api_key", null))

        prefs.saveLogin("t", "anna")
        // A 500 keeps the token, and only a 401 clears it.
        prefs.forgetIfUnauthorized(HttpException(Response.error<Any>(500, "".toResponseBody())))
        assertEquals("t", prefs.token())
        prefs.forgetIfUnauthorized(HttpException(Response.error<Any>(401, "".toResponseBody())))
        assertEquals("", prefs.token())
    }

    @Test
    fun qrWaitEndsOnGoneOrExpiredAndRetriesOtherErrors() = runBlocking {
        val api = ApiClient.create(server.url, "")
        server.qrPollIntervalSec = 0
        val started = System.currentTimeMillis()
        val session = QrLogin.start(api)
        // A zero poll interval from the server becomes 1000 ms, and the expiry lands about 300 s
        // after the start.
        assertEquals(1000L, session.pollIntervalMs)
        assertTrue(session.expiresAtMs - started in 299_000..301_000)

        val farExpiry = System.currentTimeMillis() + 60_000
        // An unknown session ends the wait with null long before its local expiry.
        assertNull(QrLogin.awaitToken(api, QrSession("unknown", "", 50, farExpiry)))

        server.qrExpiresInSec = 1
        val short = QrLogin.start(api).copy(pollIntervalMs = 100, expiresAtMs = farExpiry)
        assertNull(QrLogin.awaitToken(api, short))
        // The server's one-second expiry ends the wait well within 10 s, even though the local
        // expiry is a minute away.
        assertTrue(System.currentTimeMillis() < farExpiry - 50_000)

        server.qrExpiresInSec = 300
        val retried = QrLogin.start(api).copy(pollIntervalMs = 100)
        // The key makes polls from this keyless client fail with 401. These are retried until the
        // thread clears the key after 700 ms and confirms the session.
        server.apiKey = "key"
        Thread {
            Thread.sleep(700)
            server.apiKey = ""
            confirmQr(retried.confirmUrl)
        }.start()
        val token = QrLogin.awaitToken(api, retried)
        assertEquals("anna", server.userOfToken(token!!))
    }
}
