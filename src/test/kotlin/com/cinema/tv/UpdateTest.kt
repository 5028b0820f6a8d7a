/*
 * Robolectric tests of the in-app update check. Each test opens settings and asks for a check,
 * then follows one of three outcomes: an up-to-date message, a download that ends in the
 * installer, or a detour to the unknown-sources permission screen before installing. The private
 * helpers share the click path and the checks on the installer intent, whose bytes are read back
 * and compared with `server.publishedFile()`.
 */
package com.cinema.tv

import android.content.Intent
import android.provider.Settings
import android.text.format.Formatter
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTest() {
    private fun checkForUpdate() {
        click(str(R.string.settings))
        click(str(R.string.update_check))
    }

    /** The installer's intent: the package archive's FileProvider URI, readable by the installer. */
    private fun assertInstallerGotThePublishedFile(intent: Intent) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("com.cinema.tv.updates", intent.data!!.authority)
        // Opening the URI through the resolver shows that the FileProvider really serves the file,
        // not only that the URI looks right. The bytes must then equal the published file exactly.
        val bytes = app.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() }
        assertArrayEquals(server.publishedFile(), bytes)
    }

    @Test
    fun availableBuildDownloadsAndGoesToTheInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        launchApp().use {
            checkForUpdate()
            // The expected text formats the published file's length the same way the app would, so
            // it matches however the size is written.
            val size = Formatter.formatShortFileSize(app, server.publishedFile().size.toLong())
            waitFor(str(R.string.update_available, "1.1", size))
            waitFor("Продолжение просмотра на всех устройствах")
            click(str(R.string.update_install))
            // The installer start is not immediate after the tap. The test therefore waits on the
            // main thread until an activity start is recorded, and peeking leaves it for the next
            // line to take.
            awaitMain { shadowOf(app).peekNextStartedActivity() != null }
            assertInstallerGotThePublishedFile(shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun sameBuildIsUpToDate() {
        // Lowering the published build to 1 makes the check report the app as current, while the
        // version name shown is still 1.1.
        server.publishedBuild = 1
        launchApp().use {
            checkForUpdate()
            waitFor(str(R.string.update_up_to_date, "1.1"))
        }
    }

    @Test
    fun installWaitsForThePermissionThenGoesOn() {
        launchApp().use { scenario ->
            checkForUpdate()
            // Install permission is left ungranted here, unlike the first test, so the tap must
            // first lead to the permission request.
            click(str(R.string.update_install))
            waitFor(str(R.string.update_need_permission))
            val ask = shadowOf(app).nextStartedActivity
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.action)
            assertEquals("package:com.cinema.tv", ask.dataString)

            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            // Granting the permission, then stepping the activity through STARTED to RESUMED,
            // imitates coming back from the settings screen. The install must then go on by
            // itself, without another tap.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            awaitMain { shadowOf(app).peekNextStartedActivity() != null }
            assertInstallerGotThePublishedFile(shadowOf(app).nextStartedActivity)
        }
    }
}
