/*
 * Stand-in for the cinema server (the real one can't be had here): a small HTTP server with the
 * TV API that the app's CinemaTvApi calls, working from the data in stubs/catalog.json. It keeps
 * users' tokens, failed sign-ins, favourites, watch progress and QR sign-in sessions in memory,
 * draws placeholder posters, serves each track's media as PCM WAV of the track's length (there are
 * no video decoders under Robolectric) and publishes a build with a file to download.
 * Tests start it in-process on a free port; `main` runs it on its own.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

class CinemaServer(port: Int = 0, dataFile: File = File("stubs/catalog.json")) : AutoCloseable {
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The key that requests must send as X-TV-API-Key; blank means none is asked for. */
    var apiKey: String = data.str("api_key").orEmpty()
    /** The build number of the published app. */
    var publishedBuild: Long = data.obj("published_build").get("build").asLong
    var qrExpiresInSec: Int = data.get("qr_expires_in").asInt
    var qrPollIntervalSec: Int = data.get("qr_poll_interval").asInt

    private val tokens = ConcurrentHashMap<String, String>()
    private val failedLogins = ConcurrentHashMap<String, Int>()
    private val favorites = ConcurrentHashMap<String, MutableSet<Int>>()
    private val progress = ConcurrentHashMap<String, MutableMap<Int, Map<String, Any>>>()
    private val qrSessions = ConcurrentHashMap<String, QrState>()

    private class QrState(val expiresAtMs: Long, var token: String? = null)
    private class Reply(
        val code: Int,
        val body: ByteArray,
        val type: String = "application/json; charset=utf-8",
        val headers: Map<String, String> = emptyMap(),
        /** Media goes out at twice its own rate after a first burst, as a stream would. */
        val paced: Boolean = false,
    )

    val url: String get() = "http://${http.address.address.hostAddress}:${http.address.port}/"

    fun start(): CinemaServer = apply {
        http.createContext("/") { ex ->
            try {
                respond(ex, route(ex))
            } finally {
                ex.close()
            }
        }
        http.executor = java.util.concurrent.Executors.newCachedThreadPool()
        http.start()
    }

    override fun close() = http.stop(0)

    /** The user a token belongs to, or null once it has ended. */
    fun userOfToken(token: String): String? = tokens[token]

    fun favoritesOf(username: String): Set<Int> = favorites[username].orEmpty().toSet()

    /** Track id → { position, duration, completed } in seconds, as the progress reply gives it. */
    fun progressOf(username: String): Map<Int, Map<String, Any>> = progress[username].orEmpty().toMap()

    /** The confirm URLs of the QR sessions still waiting, as a phone reads them off the codes. */
    fun pendingQrUrls(): List<String> = qrSessions.filterValues { it.token == null }.keys.map { "${url}qr/$it" }

    /** The bytes that the published build's download URL serves. */
    fun publishedFile(): ByteArray = published

    private val published: ByteArray by lazy {
        ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("build.json"))
                zip.write(gson.toJson(data.obj("published_build")).toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
    }

    private fun respond(ex: HttpExchange, reply: Reply) {
        ex.responseHeaders.add("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (!reply.paced) {
            if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
            return
        }
        try {
            var sent = minOf(reply.body.size, WAV_RATE * 2 * 4)
            ex.responseBody.write(reply.body, 0, sent)
            while (sent < reply.body.size) {
                val n = minOf(WAV_RATE / 4, reply.body.size - sent) // 1/8 s of sound each 1/16 s
                ex.responseBody.write(reply.body, sent, n)
                ex.responseBody.flush()
                sent += n
                Thread.sleep(62)
            }
        } catch (e: java.io.IOException) {
            // The player went away or seeks elsewhere.
        }
    }

    private fun json(code: Int, value: Any) = Reply(code, gson.toJson(value).toByteArray())
    private fun error(code: Int, message: String) = json(code, mapOf("success" to false, "error" to message))

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod
        val path = ex.requestURI.path.trimEnd('/')
        val parts = path.split('/').filter { it.isNotEmpty() }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)

        // Files: posters, media, the published build and the page a phone confirms a QR code on.
        when {
            parts.size == 2 && parts[0] == "posters" -> return poster(parts[1].substringBefore('.').toIntOrNull())
            parts.size == 2 && parts[0] == "media" -> return media(parts[1].substringBefore('.'), ex.requestHeaders.getFirst("Range"))
            path == "/downloads/cinema-tv.apk" -> return Reply(200, publishedFile(), "application/vnd.android.package-archive")
            parts.size == 2 && parts[0] == "qr" && method == "POST" -> return confirmQr(parts[1], body)
        }
        if (!path.startsWith("/api/")) return error(404, "no such page")
        if (apiKey.isNotBlank() && ex.requestHeaders.getFirst("X-TV-API-Key") != apiKey) {
            return error(401, "bad api key")
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = token?.let { tokens[it] }
        return when {
            method == "GET" && path == "/api/tv/movies" -> listMovies(query["only_available"] != "false")
            method == "GET" && parts.size == 4 && path.startsWith("/api/tv/movies/") -> movieDetail(parts[3].toIntOrNull())
            method == "GET" && path == "/api/tv/version" -> version()
            method == "POST" && path == "/api/auth/login" -> login(body)
            method == "POST" && path == "/api/auth/qr" -> createQr()
            method == "GET" && parts.size == 4 && path.startsWith("/api/auth/qr/") -> pollQr(parts[3])
            user == null -> error(401, "sign in first")
            method == "GET" && path == "/api/auth/me" -> json(200, mapOf("user" to userJson(user)))
            method == "POST" && path == "/api/auth/logout" -> {
                tokens.remove(token)
                json(200, mapOf("success" to true))
            }
            method == "GET" && path == "/api/favorites" ->
                json(200, mapOf("success" to true, "movie_ids" to favoritesOf(user).sorted()))
            parts.size == 3 && path.startsWith("/api/favorites/") -> toggleFavorite(user, method, parts[2].toIntOrNull())
            method == "GET" && path == "/api/progress" ->
                json(200, mapOf("success" to true, "progress" to progressOf(user).mapKeys { it.key.toString() }))
            method == "POST" && path == "/api/progress" -> saveProgress(user, body)
            method == "DELETE" && parts.size == 3 && path.startsWith("/api/progress/") -> {
                parts[2].toIntOrNull()?.let { progress[user]?.remove(it) }
                json(200, mapOf("success" to true))
            }
            else -> error(404, "no such call")
        }
    }

    private fun movies() = data.getAsJsonArray("movies").map { it.asJsonObject }
    private fun tracksOf(movie: JsonObject) = movie.getAsJsonArray("tracks").map { it.asJsonObject }
    private fun trackById(id: Int) = movies().flatMap { tracksOf(it) }.firstOrNull { it.get("id").asInt == id }

    private fun summary(movie: JsonObject): Map<String, Any?> {
        val id = movie.get("id").asInt
        return mapOf(
            "id" to id,
            "title" to movie.str("title"),
            "description" to movie.str("description"),
            "year" to movie.get("year")?.asInt,
            "series" to (movie.get("series")?.asBoolean ?: false),
            "genre" to movie.str("genre"),
            "poster_url" to if (movie.get("poster")?.asBoolean != false) "${url}posters/$id.png" else null,
            "track_count" to tracksOf(movie).size,
        )
    }

    private fun listMovies(onlyAvailable: Boolean): Reply {
        val shown = movies().filter { !onlyAvailable || it.get("available")?.asBoolean != false }
        return json(200, mapOf("movies" to shown.map { summary(it) }))
    }

    private fun movieDetail(id: Int?): Reply {
        val movie = movies().firstOrNull { it.get("id").asInt == id } ?: return error(404, "no such movie")
        val tracks = tracksOf(movie).map { t ->
            val trackId = t.get("id").asInt
            mapOf(
                "id" to trackId,
                "translation" to t.str("translation"),
                "season" to t.get("season")?.asInt,
                "episode" to t.get("episode")?.asInt,
                "video_url" to if (t.get("video")?.asBoolean != false) "${url}media/$trackId.wav" else null,
            )
        }
        val trailer = if (movie.has("trailer_seconds")) "${url}media/trailer-$id.wav" else null
        return json(200, mapOf("movie" to summary(movie), "trailer_url" to trailer, "tracks" to tracks))
    }

    private fun users() = data.getAsJsonArray("users").map { it.asJsonObject }
    private fun userJson(username: String): Map<String, Any?> {
        val u = users().first { it.str("username") == username }
        return mapOf("id" to u.get("id").asInt, "username" to username, "display_name" to u.str("display_name"))
    }

    /** The user name if the password is right; 401, 403 or 429 as the code of what is wrong. */
    private fun checkPassword(username: String, password: String): Pair<String?, Int> {
        if ((failedLogins[username] ?: 0) >= data.get("max_failed_logins").asInt) return null to 429
        val u = users().firstOrNull { it.str("username") == username && it.str("password") == password }
        if (u == null) {
            failedLogins.merge(username, 1, Int::plus)
            return null to 401
        }
        if (u.get("blocked")?.asBoolean == true) return null to 403
        failedLogins.remove(username)
        return username to 200
    }

    private fun newToken(username: String) = UUID.randomUUID().toString().also { tokens[it] = username }

    private fun login(body: String): Reply {
        val req = JsonParser.parseString(body).asJsonObject
        val (user, code) = checkPassword(req.str("username").orEmpty(), req.str("password").orEmpty())
        if (user == null) return error(code, "sign-in refused")
        return json(200, mapOf("token" to newToken(user), "token_type" to "Bearer", "user" to userJson(user)))
    }

    private fun createQr(): Reply {
        val id = UUID.randomUUID().toString()
        qrSessions[id] = QrState(System.currentTimeMillis() + qrExpiresInSec * 1000L)
        return json(
            200,
            mapOf(
                "qr_id" to id,
                "confirm_url" to "${url}qr/$id",
                "expires_in" to qrExpiresInSec,
                "poll_interval" to qrPollIntervalSec,
            ),
        )
    }

    private fun pollQr(id: String): Reply {
        val s = qrSessions[id] ?: return error(404, "no such QR session")
        if (System.currentTimeMillis() >= s.expiresAtMs) return error(410, "QR session expired")
        val token = s.token ?: return json(200, mapOf("status" to "pending"))
        qrSessions.remove(id)
        return json(200, mapOf("status" to "confirmed", "token" to token, "token_type" to "Bearer"))
    }

    /** What a phone does at the confirm URL: signs in there, which confirms the TV's session. */
    private fun confirmQr(id: String, body: String): Reply {
        val s = qrSessions[id] ?: return error(404, "no such QR session")
        if (System.currentTimeMillis() >= s.expiresAtMs) return error(410, "QR session expired")
        val req = JsonParser.parseString(body).asJsonObject
        val (user, code) = checkPassword(req.str("username").orEmpty(), req.str("password").orEmpty())
        if (user == null) return error(code, "sign-in refused")
        s.token = newToken(user)
        return json(200, mapOf("success" to true))
    }

    private fun toggleFavorite(user: String, method: String, movieId: Int?): Reply {
        if (movieId == null || movies().none { it.get("id").asInt == movieId }) return error(404, "no such movie")
        val set = favorites.getOrPut(user) { ConcurrentHashMap.newKeySet() }
        when (method) {
            "POST" -> set.add(movieId)
            "DELETE" -> set.remove(movieId)
            else -> return error(405, "POST or DELETE")
        }
        return json(200, mapOf("success" to true, "active" to (movieId in set)))
    }

    /** Less than a minute left counts as watched to the end; a duration may be left unknown. */
    private fun saveProgress(user: String, body: String): Reply {
        val req = JsonParser.parseString(body).asJsonObject
        val trackId = req.get("track_id").asInt
        if (trackById(trackId) == null) return error(404, "no such track")
        val position = req.get("position").asDouble
        val duration = req.get("duration")?.takeIf { !it.isJsonNull }?.asDouble
        val completed = duration != null && duration - position < 60
        progress.getOrPut(user) { ConcurrentHashMap() }[trackId] =
            mapOf("position" to position, "duration" to duration, "completed" to completed).filterValues { it != null }
                .mapValues { it.value!! }
        return json(200, mapOf("success" to true, "completed" to completed))
    }

    private fun version(): Reply {
        val b = data.obj("published_build")
        return json(
            200,
            mapOf(
                "version" to b.str("version"),
                "build" to publishedBuild,
                "size_bytes" to publishedFile().size,
                "download_url" to "${url}downloads/cinema-tv.apk",
                "changelog" to b.str("changelog"),
            ),
        )
    }

    private fun poster(movieId: Int?): Reply {
        if (movies().none { it.get("id").asInt == movieId }) return error(404, "no such poster")
        val img = BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = java.awt.Color.getHSBColor((movieId!! * 0.13f) % 1f, 0.6f, 0.7f)
        g.fillRect(0, 0, 40, 60)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return Reply(200, out.toByteArray(), "image/png")
    }

    /**
     * "201" is track 201, "trailer-1" the trailer of movie 1: a quiet 440 Hz tone of its length.
     * A "bytes=N-" range, as the player asks for after a seek, gets the rest from N.
     */
    private fun media(name: String, range: String?): Reply {
        val seconds = if (name.startsWith("trailer-")) {
            movies().firstOrNull { it.get("id").asInt == name.removePrefix("trailer-").toIntOrNull() }
                ?.get("trailer_seconds")?.asInt
        } else {
            name.toIntOrNull()?.let { trackById(it) }?.takeIf { it.get("video")?.asBoolean != false }?.get("seconds")?.asInt
        } ?: return error(404, "no such media")
        val all = wav(seconds)
        val from = range?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()?.coerceIn(0, all.size)
            ?: return Reply(200, all, "audio/wav", mapOf("Accept-Ranges" to "bytes"), paced = true)
        val headers = mapOf("Content-Range" to "bytes $from-${all.size - 1}/${all.size}")
        return Reply(206, all.copyOfRange(from, all.size), "audio/wav", headers, paced = true)
    }

    private fun wav(seconds: Int): ByteArray {
        val rate = WAV_RATE
        val samples = rate * seconds
        val buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16)
        buf.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) buf.putShort((sin(2 * PI * 440 * i / rate) * 2000).toInt().toShort())
        return buf.array()
    }
}

/** Samples a second of the media's 16-bit mono sound. */
private const val WAV_RATE = 8000

private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
private fun JsonObject.obj(key: String): JsonObject = getAsJsonObject(key)

/** Runs the stand-in on its own: the port is the first argument or -Dcinema.port, else a free one. */
fun main(args: Array<String>) {
    val port = args.firstOrNull() ?: System.getProperty("cinema.port")
    val server = CinemaServer(port?.toInt() ?: 0).start()
    println("Cinema stand-in server: ${server.url}")
    Thread.currentThread().join()
}
