/*
 * Settings: the server URL and API key, the account (sign-in by password or by QR code, and
 * sign-out) and the app update. A sign-in or sign-out goes back to browse through onDone.
 */
package com.cinema.tv.ui

import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.cinema.tv.R
import com.cinema.tv.prefs.TvPrefs
import com.cinema.tv.ui.components.CinemaButton
import com.cinema.tv.ui.components.SectionTitle
import com.cinema.tv.ui.components.Wordmark
import com.cinema.tv.ui.theme.CinemaColors
import com.cinema.tv.ui.theme.CinemaDimens
import com.cinema.tv.ui.theme.CinemaType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(vm: CinemaViewModel, onBack: () -> Unit, onDone: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { TvPrefs(context) }
    val scope = rememberCoroutineScope()
    val base = remember { mutableStateOf(prefs.baseUrl()) }
    val key = remember { mutableStateOf(prefs.apiKey()) }
    val login = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val loggedIn = remember { mutableStateOf(vm.isLoggedIn()) }
    val authMessage = remember { mutableStateOf("") }
    fun saveServer() {
        prefs.setBaseUrl(base.value)
        prefs.setApiKey(key.value)
    }

    Column(
        modifier = Modifier.screenPage(32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Wordmark()
        Text(stringResource(R.string.settings), color = CinemaColors.Text100, style = CinemaType.ScreenTitle)
        Text(stringResource(R.string.settings_subtitle), color = CinemaColors.Text62, style = CinemaType.Hint)
        Field(stringResource(R.string.server_url), base)
        Field(stringResource(R.string.api_key_optional), key)
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            CinemaButton(stringResource(R.string.save), {
                saveServer()
                onBack()
            })
            CinemaButton(stringResource(R.string.cancel), onBack, primary = false)
        }

        SectionTitle(stringResource(R.string.account_title), Modifier.padding(top = 16.dp))
        if (loggedIn.value) {
            Text(stringResource(R.string.account_logged_in, vm.username()), color = CinemaColors.Text82, style = CinemaType.Description)
            CinemaButton(stringResource(R.string.logout), {
                vm.logout()
                loggedIn.value = false
                onDone()
            })
        } else {
            Text(stringResource(R.string.account_logged_out), color = CinemaColors.Text82, style = CinemaType.Description)
            Text(stringResource(R.string.account_hint), color = CinemaColors.Text62, style = CinemaType.Hint)
            Field(stringResource(R.string.username), login)
            Field(stringResource(R.string.password), password, secret = true)
            CinemaButton(stringResource(R.string.login), {
                if (login.value.isBlank() || password.value.isBlank()) {
                    authMessage.value = context.getString(R.string.login_fill_fields)
                } else {
                    saveServer()
                    scope.launch {
                        settingsLogin(vm, context, base, key, login, password, loggedIn, authMessage)
                        if (loggedIn.value) onDone()
                    }
                }
            })
            if (authMessage.value.isNotEmpty()) {
                Text(authMessage.value, color = CinemaColors.Error, style = CinemaType.Description)
            }
            QrLoginBlock(vm) {
                loggedIn.value = true
                onDone()
            }
        }

        UpdateBlock()
    }
}

@Composable
private fun Field(label: String, value: MutableState<String>, secret: Boolean = false) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        singleLine = true,
        textStyle = CinemaType.FieldText,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.width(480.dp),
    )
}

/** Shows the session's confirm URL as a QR image and waits for it to be confirmed. */
@Composable
private fun QrLoginBlock(vm: CinemaViewModel, onLoggedIn: () -> Unit) {
    var qr by remember { mutableStateOf<ImageBitmap?>(null) }
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        val token = try {
            val session = vm.createQrSession()
            qr = qrBitmap(session.confirmUrl, 320).asImageBitmap()
            vm.awaitQrToken(session)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (token == null) {
            failed = true
        } else {
            vm.finishLogin(token)
            onLoggedIn()
        }
    }
    Text(stringResource(R.string.qr_or), color = CinemaColors.Text62, style = CinemaType.Overline)
    Text(stringResource(R.string.qr_hint), color = CinemaColors.Text82, style = CinemaType.Hint)
    qr?.let { Image(it, contentDescription = stringResource(R.string.qr_hint), modifier = Modifier.size(200.dp)) }
    if (failed) Text(stringResource(R.string.qr_error), color = CinemaColors.Error, style = CinemaType.Hint)
}

@Composable
private fun UpdateBlock() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var update by remember { mutableStateOf<UpdateUi>(UpdateUi.Idle) }
    fun install(available: UpdateUi.Available) = scope.launch { AppUpdater.install(context, available) { update = it } }
    // Back from the system setting: the install goes on once it is allowed.
    OnResume {
        val waiting = update as? UpdateUi.NeedInstallPermission
        if (waiting != null && context.packageManager.canRequestPackageInstalls()) install(waiting.available)
    }

    SectionTitle(stringResource(R.string.update_title), Modifier.padding(top = 16.dp))
    Text(stringResource(R.string.update_hint), color = CinemaColors.Text62, style = CinemaType.Hint)
    val line = when (val u = update) {
        UpdateUi.Idle -> ""
        UpdateUi.Checking -> stringResource(R.string.update_checking)
        is UpdateUi.UpToDate -> stringResource(R.string.update_up_to_date, u.version)
        is UpdateUi.Available -> if (u.sizeBytes < 0) {
            stringResource(R.string.update_available_unknown, u.version)
        } else {
            stringResource(R.string.update_available, u.version, Formatter.formatShortFileSize(context, u.sizeBytes))
        }
        is UpdateUi.Downloading -> stringResource(R.string.update_downloading, (u.progress * 100).toInt())
        is UpdateUi.NeedInstallPermission -> stringResource(R.string.update_need_permission)
        is UpdateUi.Failed -> stringResource(R.string.update_failed, u.message)
    }
    if (line.isNotEmpty()) Text(line, color = CinemaColors.Text82, style = CinemaType.Description)
    (update as? UpdateUi.Available)?.changelog?.let { Text(it, color = CinemaColors.Text62, style = CinemaType.Hint) }
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        CinemaButton(stringResource(R.string.update_check), {
            update = UpdateUi.Checking
            scope.launch { update = AppUpdater.check(context) }
        }, primary = false)
        (update as? UpdateUi.Available)?.let { available ->
            CinemaButton(stringResource(R.string.update_install), { install(available) })
        }
    }
}
