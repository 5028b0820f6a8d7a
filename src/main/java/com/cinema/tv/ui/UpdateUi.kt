/*
 * Models each stage of an app update check and download that the UI can show, from idle through
 * success or failure.
 */
package com.cinema.tv.ui

sealed interface UpdateUi {
    data object Idle : UpdateUi
    data object Checking : UpdateUi
    data class UpToDate(val version: String) : UpdateUi
    data class Available(
        val version: String,
        val changelog: String?,
        val url: String,
        val sizeBytes: Long
    ) : UpdateUi
    data class Downloading(val progress: Float) : UpdateUi
    /**
     * Keeps the update details so the download can resume once permission is granted.
     */
    data class NeedInstallPermission(val available: Available) : UpdateUi
    data class Failed(val message: String) : UpdateUi
}
