/*
 * Stores the server base URL in plain SharedPreferences, and the API key, login token and username
 * in an encrypted store that is created lazily on first use. Construction moves any API key found
 * in the plain store into the encrypted one. Base URLs go through normalizeBase on both read and
 * write. A 401 HttpException clears the saved login.
 */
package com.cinema.tv.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import retrofit2.HttpException

class TvPrefs(context: Context) {
    private val appContext = context.applicationContext
    private val sp = appContext.getSharedPreferences("cinema_tv", Context.MODE_PRIVATE)
    /**
     * The master key uses AES-256-GCM, preference names are encrypted with AES-256-SIV, and values
     * with AES-256-GCM.
     */
    private val secure: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            appContext,
            "cinema_tv_secure",
            MasterKey.Builder(appContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    init {
        // Move an API key stored by older versions into the encrypted store
        val legacy = sp.getString(KEY_API, null)
        if (legacy != null) {
            // The encrypted store is touched here only when a legacy key exists, and the copy is
            // written before the plain entry is removed.
            secure.edit().putString(KEY_API, legacy).apply()
            sp.edit().remove(KEY_API).apply()
        }
    }

    fun baseUrl(): String = normalizeBase(
        sp.getString(KEY_BASE, DEFAULT_BASE) ?: DEFAULT_BASE,
    )

    fun setBaseUrl(value: String) {
        sp.edit().putString(KEY_BASE, normalizeBase(value)).apply()
    }

    /**
     * Returns an empty string when no key has been saved.
     */
    fun apiKey(): String = secure.getString(KEY_API, "") ?: ""

    fun setApiKey(value: String) {
        secure.edit().putString(KEY_API, value.trim()).apply()
    }

    fun token(): String = secure.getString(KEY_TOKEN, "") ?: ""

    fun username(): String = secure.getString(KEY_USERNAME, "") ?: ""

    fun saveLogin(token: String, username: String) {
        secure.edit().putString(KEY_TOKEN, token).putString(KEY_USERNAME, username).apply()
    }

    fun clearLogin() {
        secure.edit().remove(KEY_TOKEN).remove(KEY_USERNAME).apply()
    }

    fun forgetIfUnauthorized(e: Throwable) {
        // Only HTTP 401 clears the login; other errors leave the token and username in place.
        if (e is HttpException && e.code() == 401) clearLogin()
    }

    companion object {
        private const val DEFAULT_BASE = "https://cinema-server.example/"
        private const val KEY_BASE = "base_url"
        private const val KEY_API = "tv_api_key"
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_USERNAME = "auth_username"

        fun normalizeBase(raw: String): String {
            var v = raw.trim()
            if (v.isEmpty()) return DEFAULT_BASE
            if (!v.startsWith("http://") && !v.startsWith("https://")) v = "https://$v"
            if (!v.endsWith("/")) v += "/"
            return v
        }
    }
}
