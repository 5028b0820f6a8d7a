/*
 * Builds a TvMovieDetailResponse from JSON where the movie is either nested under "movie" or
 * spread over the top level, with keys in snake_case or camelCase. Tracks are parsed first through
 * the Gson context so the flat branch can count them. The private helpers read primitives
 * leniently and return null instead of throwing, so a malformed field falls back to a default
 * instead of failing the whole response.
 */
package com.cinema.tv.data

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class TvMovieDetailResponseDeserializer : JsonDeserializer<TvMovieDetailResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TvMovieDetailResponse {
        val obj = json.asJsonObject

        // Any failure here, including a thrown parse error, yields an empty list so the movie and
        // trailer still load.
        val tracks = try {
            val el = obj.get("tracks")
            if (el != null && el.isJsonArray) {
                context.deserialize<List<TvTrack>>(el, object : TypeToken<List<TvTrack>>() {}.type) ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            Log.w(TAG, "tracks parse failed", e)
            emptyList()
        }

        // The snake_case key wins; "trailerUrl" is read only when "trailer_url" is absent, null or
        // not a string or number.
        val trailerUrl = stringOrNull(obj, "trailer_url") ?: stringOrNull(obj, "trailerUrl")

        // The nested object goes through the shared movieGson, not the context, and its trackCount
        // comes from the JSON, not from tracks.size.
        val movieObj = if (obj.has("movie") && obj.get("movie").isJsonObject) {
            try {
                movieGson.fromJson(obj.get("movie"), TvMovieSummary::class.java)
            } catch (e: Exception) {
                Log.w(TAG, "movie parse failed", e)
                null
            }
        } else if (obj.has("id") && obj.has("title")) {
            // Flat response: the movie fields sit at the top level
            TvMovieSummary(
                id = intOrZero(obj, "id"),
                title = stringOrNull(obj, "title").orEmpty(),
                description = stringOrNull(obj, "description"),
                year = intOrNull(obj, "year"),
                series = booleanOrNull(obj, "series") ?: booleanOrNull(obj, "isSeries") ?: false,
                genre = stringOrNull(obj, "genre"),
                posterUrl = stringOrNull(obj, "poster_url") ?: stringOrNull(obj, "posterUrl"),
                trackCount = tracks.size
            )
        } else {
            // When neither shape matches, movie is null while trailerUrl and tracks may still be
            // filled.
            null
        }

        return TvMovieDetailResponse(movie = movieObj, trailerUrl = trailerUrl, tracks = tracks)
    }
}

private const val TAG = "CinemaTV"

/**
 * One Gson instance is shared by every call to deserialize.
 */
private val movieGson = Gson()

/**
 * Numbers come back as text, so 2019 gives "2019", while booleans, arrays and objects give null.
 */
private fun stringOrNull(obj: JsonObject, key: String): String? {
    if (!obj.has(key) || obj.get(key).isJsonNull) return null
    val e = obj.get(key) ?: return null
    if (!e.isJsonPrimitive) return null
    return try {
        when {
            e.asJsonPrimitive.isString -> e.asString
            e.asJsonPrimitive.isNumber -> e.asString
            else -> null
        }
    } catch (_: Exception) {
        null
    }
}

/**
 * Numbers are truncated through Double, so 3.9 gives 3, but strings must be whole integers, so
 * "3.9" gives null.
 */
private fun intOrNull(obj: JsonObject, key: String): Int? {
    if (!obj.has(key) || obj.get(key).isJsonNull) return null
    val e = obj.get(key) ?: return null
    if (!e.isJsonPrimitive) return null
    val p: JsonPrimitive = e.asJsonPrimitive
    return try {
        when {
            p.isNumber -> p.asDouble.toInt()
            p.isString -> p.asString.toIntOrNull()
            else -> null
        }
    } catch (_: Exception) {
        null
    }
}

/**
 * A missing or unreadable id becomes 0.
 */
private fun intOrZero(obj: JsonObject, key: String): Int = intOrNull(obj, key) ?: 0

/**
 * Returns null, not false, for absent or unrecognised values so the caller's elvis chain can fall
 * through to "isSeries"; nonzero numbers, "1" and "true" in any case count as true.
 */
private fun booleanOrNull(obj: JsonObject, key: String): Boolean? {
    if (!obj.has(key) || obj.get(key).isJsonNull) return null
    val e = obj.get(key) ?: return null
    return try {
        when {
            e.isJsonPrimitive && e.asJsonPrimitive.isBoolean -> e.asBoolean
            e.isJsonPrimitive && e.asJsonPrimitive.isNumber -> e.asInt != 0
            e.isJsonPrimitive && e.asJsonPrimitive.isString ->
                e.asString.equals("true", true) || e.asString == "1"
            else -> null
        }
    } catch (_: Exception) {
        null
    }
}
