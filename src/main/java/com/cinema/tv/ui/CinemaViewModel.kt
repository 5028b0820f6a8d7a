/*
 * Holds the state behind a movie list, a movie detail screen, a favorite flag and sign-in, and
 * exposes each as a StateFlow for the UI to observe. Every request builds a fresh API client from
 * the saved base URL, key and token, so a login or logout applies from the next call on. When a
 * token is saved, loadDetail also merges remote watch progress into the local resume store and
 * reads the favorite flag. Load failures become readable text through formatLoadError, while
 * coroutine cancellation is always rethrown.
 */
package com.cinema.tv.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cinema.tv.R
import com.cinema.tv.data.ApiClient
import com.cinema.tv.data.CinemaTvApi
import com.cinema.tv.data.LoginRequest
import com.cinema.tv.data.PlayItem
import com.cinema.tv.data.ProgressSync
import com.cinema.tv.data.QrLogin
import com.cinema.tv.data.QrSession
import com.cinema.tv.data.TvMovieDetailResponse
import com.cinema.tv.data.TvMovieSummary
import com.cinema.tv.prefs.ResumeStore
import com.cinema.tv.prefs.TvPrefs
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** One second, in milliseconds: remote and local positions closer than this count as equal. */
private const val SYNC_TOLERANCE_MS = 1_000L

class CinemaViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs = TvPrefs(application)
    private val resume = ResumeStore(application)

    /**
     * The client is built on each call rather than cached, so it always reads the current prefs; a
     * client already in use keeps whatever token it was built with.
     */
    private fun api(): CinemaTvApi =
        ApiClient.create(prefs.baseUrl(), prefs.apiKey(), prefs.token())

    private val _favorite = MutableStateFlow(false)
    val favorite: StateFlow<Boolean> = _favorite.asStateFlow()

    private val _listState = MutableStateFlow<ListUiState>(ListUiState.Loading)
    val listState: StateFlow<ListUiState> = _listState.asStateFlow()

    private val _detailState = MutableStateFlow<DetailUiState>(DetailUiState.Idle)
    val detailState: StateFlow<DetailUiState> = _detailState.asStateFlow()

    /**
     * Sets Loading first so a reload shows progress again. An empty result becomes Empty rather
     * than an Ok with no rows.
     */
    fun loadList(onlyAvailable: Boolean = true) {
        viewModelScope.launch {
            _listState.value = ListUiState.Loading
            _listState.value = try {
                val movies = api()
                    .listMovies(onlyAvailable = onlyAvailable)
                    .movies
                if (movies.isEmpty()) ListUiState.Empty else ListUiState.Ok(movies)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ListUiState.Error(formatLoadError(e))
            }
        }
    }

    fun loadDetail(movieId: Int) {
        viewModelScope.launch {
            _detailState.value = DetailUiState.Loading
            _favorite.value = false
            _detailState.value = try {
                val res = api().movieDetail(movieId)
                // Sets Error itself and returns from the launch, so the assignment that wraps the
                // try never runs and cannot overwrite it.
                val movie = res.movie ?: return@launch run {
                    _detailState.value = DetailUiState.Error(
                        getApplication<Application>().getString(R.string.error_detail_shape)
                    )
                }
                // Progress and favorites are fetched only when signed in. Any exception thrown
                // from pullProgress reaches the catch below and turns the whole screen into Error.
                if (prefs.token().isNotBlank()) {
                    pullProgress(movie, res)
                    loadFavorite(movieId)
                }
                DetailUiState.Ok(res)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DetailUiState.Error(formatLoadError(e))
            }
        }
    }

    /**
     * Remote positions are in seconds and are converted to milliseconds, so 90.5 becomes 90500. A
     * completed track drops its local entry. Tracks with no remote record keep their local state
     * untouched.
     */
    private suspend fun pullProgress(movie: TvMovieSummary, res: TvMovieDetailResponse) {
        val context = getApplication<Application>()
        val trackIds = res.tracks.map { it.id }
        val remote = ProgressSync.fetchFor(context, trackIds)

        for (track in res.tracks) {
            val p = remote[track.id] ?: continue
            if (p.completed) {
                resume.remove(track.id)
                continue
            }
            // A missing duration becomes 0, and the check below then skips the track.
            val durationMs = ((p.duration ?: 0.0) * 1000).toLong()
            val positionMs = (p.position * 1000).toLong()
            if (durationMs <= 0 || !ResumeStore.isResumable(positionMs, durationMs)) continue

            val local = resume.get(track.id)
            // Skips near-identical positions: local 90000 against remote 90500 differs by 500,
            // under 1000, so nothing is written.
            if (local != null && abs(local.positionMs - positionMs) < SYNC_TOLERANCE_MS) continue

            val item = PlayItem(
                trackId = track.id,
                movieId = movie.id,
                movieTitle = movie.title,
                moviePosterUrl = movie.posterUrl,
                title = labelForTrack(movie.title, track),
                url = track.videoUrl.orEmpty(),
            )
            resume.update(item, positionMs, durationMs)
        }
    }

    /**
     * Errors are swallowed after being handed to forgetIfUnauthorized. The flag keeps the false
     * that loadDetail set beforehand.
     */
    private suspend fun loadFavorite(movieId: Int) {
        runCatching {
            _favorite.value = movieId in api().favorites().movieIds
        }.onFailure { t -> prefs.forgetIfUnauthorized(t) }
    }

    fun toggleFavorite(movieId: Int) {
        viewModelScope.launch {
            runCatching {
                // The current flag decides between remove and add, and the server's returned
                // active value becomes the new flag.
                val out = if (_favorite.value) api().removeFavorite(movieId) else api().addFavorite(movieId)
                _favorite.value = out.active
            }.onFailure { t -> prefs.forgetIfUnauthorized(t) }
        }
    }

    /**
     * Returns null on success, otherwise a message to show. The client is built from the
     * normalized base and carries no token.
     */
    suspend fun login(baseUrl: String, apiKey: String, username: String, password: String): String? {
        val app = getApplication<Application>()
        return try {
            val base = TvPrefs.normalizeBase(baseUrl)
            val unauthApi = ApiClient.create(base, apiKey)
            val res = unauthApi.login(LoginRequest(username = username.trim(), password = password))
            val token = res.token
            // A blank token counts as a failure, and nothing is saved.
            if (token.isBlank()) return app.getString(R.string.login_failed)
            // Falls back to the trimmed typed name when the response has no user.
            prefs.saveLogin(token, res.user?.username ?: username.trim())
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: HttpException) {
            // Login-specific codes are mapped first; anything else takes the generic load-error
            // text.
            when (e.code()) {
                401 -> app.getString(R.string.login_bad_credentials)
                403 -> app.getString(R.string.login_blocked)
                429 -> app.getString(R.string.login_too_many)
                else -> formatLoadError(e)
            }
        } catch (e: Exception) {
            formatLoadError(e)
        }
    }

    /**
     * Uses a client without a token, since the user is not signed in yet.
     */
    suspend fun createQrSession(): QrSession =
        QrLogin.start(ApiClient.create(prefs.baseUrl(), prefs.apiKey()))

    suspend fun awaitQrToken(session: QrSession): String? =
        QrLogin.awaitToken(ApiClient.create(prefs.baseUrl(), prefs.apiKey()), session)

    /**
     * A failed profile lookup does not block sign-in. The token is saved with a blank username.
     */
    suspend fun finishLogin(token: String) {
        val user = runCatching {
            ApiClient.create(prefs.baseUrl(), prefs.apiKey(), token).me().user
        }.getOrNull()
        prefs.saveLogin(token, user?.username.orEmpty())
    }

    fun logout() {
        // The token is read before prefs are cleared, so the server logout can still authenticate.
        // Its result and any error are ignored.
        val token = prefs.token()
        prefs.clearLogin()
        _favorite.value = false
        if (token.isBlank()) return
        viewModelScope.launch {
            runCatching {
                ApiClient.create(prefs.baseUrl(), prefs.apiKey(), token).logout()
            }
        }
    }

    fun isLoggedIn(): Boolean = prefs.token().isNotBlank()

    fun username(): String = prefs.username()

    /**
     * Tries known HTTP codes first, then the cause chain for network errors, then the exception's
     * own message, and finally toString when that message is missing or blank.
     */
    private fun formatLoadError(e: Exception): String {
        val app = getApplication<Application>()
        if (e is HttpException) {
            return when (e.code()) {
                404 -> app.getString(R.string.error_api_404)
                401 -> app.getString(R.string.error_api_401)
                in 500..599 -> app.getString(R.string.error_api_500)
                else -> e.message().takeIf { it.isNotBlank() } ?: "HTTP ${e.code()}"
            }
        }
        // Network failures are often wrapped, so inspect the whole cause chain.
        generateSequence<Throwable>(e) { it.cause }.firstNotNullOfOrNull { t ->
            when {
                t is UnknownHostException -> app.getString(R.string.error_dns)
                t is SocketTimeoutException -> app.getString(R.string.error_timeout)
                // Catches DNS failures that are reported only through message text, with no
                // UnknownHostException anywhere in the chain.
                t.message?.contains("Unable to resolve host", ignoreCase = true) == true ->
                    app.getString(R.string.error_dns)
                else -> null
            }
        }?.let { return it }
        return e.message?.takeIf { it.isNotBlank() } ?: e.toString()
    }

    /**
     * Returns the detail flow to Idle, so the next observer sees no earlier movie or error.
     */
    fun clearDetail() {
        _detailState.value = DetailUiState.Idle
    }
}
