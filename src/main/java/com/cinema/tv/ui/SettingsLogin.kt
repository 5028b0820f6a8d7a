/*
 * Runs a login through the view model and writes the outcome into the caller's Compose state, so
 * the UI recomposes with login status and a message.
 */
package com.cinema.tv.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cinema.tv.R

// Logs in with the entered server and credentials; on success the password field is cleared.
internal suspend fun settingsLogin(viewModel: CinemaViewModel, context: Context, base: MutableState<String>, key: MutableState<String>, login: MutableState<String>, password: MutableState<String>, loggedIn: MutableState<Boolean>, authMessage: MutableState<String>) {
    val error = viewModel.login(base.value, key.value, login.value, password.value)
    // A null result means success; otherwise the returned string is shown as the message as-is,
    // and loggedIn and the password stay unchanged.
    if (error == null) {
        loggedIn.value = true
        password.value = ""
        authMessage.value = context.getString(R.string.account_logged_in, viewModel.username())
    } else {
        authMessage.value = error
    }
}
