/*
 * Checks the Retrofit client against the local CinemaServer and the detail deserializer against
 * raw JSON. status turns a suspend call into an HTTP code: 200 when it returns, and the
 * HttpException's code when it throws. The header test can therefore compare numbers rather than
 * bodies. The parse tests run nested and flat detail payloads through a Gson that has only
 * TvMovieDetailResponseDeserializer registered.
 */
package com.cinema.tv

import com.cinema.tv.data.ApiClient
import com.cinema.tv.data.TvMovieDetailResponse
import com.cinema.tv.data.TvMovieDetailResponseDeserializer
import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class ApiTest : AppTest() {
    /**
     * Only HttpException is caught, so a connection failure still fails the test instead of being
     * read as a status.
     */
    private fun status(call: suspend () -> Unit): Int = runBlocking {
        try {
            call()
            200
        } catch (e: HttpException) {
            e.code()
        }
    }

    @Test
    fun keyAndTokenHeadersGoOnlyWhenSet() {
        server.apiKey = "tv-key"
        // While the server demands a key, the empty key gets 401 and the matching key gets 200, so
        // the key header goes out only when it is non-empty.
        assertEquals(401, status { ApiClient.create(server.url, "").listMovies() })
        assertEquals(200, status { ApiClient.create(server.url, "tv-key").listMovies() })
        // The key requirement is cleared so that the 401 below comes only from the missing token.
        server.apiKey = ""
        val token = signIn()
        assertEquals(401, status { ApiClient.create(server.url, "").me() })
        val me = runBlocking { ApiClient.create(server.url, "", token).me() }
        assertEquals("anna", me.user!!.username)
    }

    private val gson = GsonBuilder()
        .registerTypeAdapter(TvMovieDetailResponse::class.java, TvMovieDetailResponseDeserializer())
        .create()

    private fun parse(json: String): TvMovieDetailResponse = gson.fromJson(json, TvMovieDetailResponse::class.java)

    @Test
    fun detailReadsNestedAndFlatShapesInBothKeyStyles() {
        val nested = parse(
            """{"movie":{"id":1,"title":"A","poster_url":"p","track_count":3},"trailer_url":"t",
               "tracks":[{"id":5,"videoUrl":"v"}]}""",
        )
        assertEquals(1, nested.movie!!.id)
        assertEquals("p", nested.movie!!.posterUrl)
        assertEquals(3, nested.movie!!.trackCount)
        assertEquals("t", nested.trailerUrl)
        assertEquals("v", nested.tracks.single().videoUrl)

        val flat = parse(
            """{"id":"7","title":"B","isSeries":"true","posterUrl":"q","year":2019.9,"trailerUrl":"u",
               "tracks":[{"id":1},{"id":2}]}""",
        )
        val movie = flat.movie!!
        assertEquals(7, movie.id)
        assertTrue(movie.series)
        assertEquals("q", movie.posterUrl)
        assertEquals(2019, movie.year)
        assertEquals(2, movie.trackCount)
        assertEquals("u", flat.trailerUrl)
    }

    @Test
    fun unreadableTracksLeaveTheMovieAndNoShapeLeavesNone() {
        // A track id that cannot be read as a number empties the track list but keeps the movie.
        val broken = parse("""{"movie":{"id":1,"title":"A"},"tracks":[{"id":"x"}]}""")
        assertEquals("A", broken.movie!!.title)
        assertEquals(emptyList<Any>(), broken.tracks)
        // With neither a movie object nor top-level movie fields, movie is null.
        assertNull(parse("""{"trailer_url":"t","tracks":[]}""").movie)
    }
}
