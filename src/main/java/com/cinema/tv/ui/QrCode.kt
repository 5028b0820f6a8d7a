/*
 * Renders text as a square QR code bitmap of the requested pixel size with ZXing, using a
 * one-module margin. The bit matrix is copied into an ARGB pixel array, with set bits black and
 * clear bits white, and the array then becomes the Bitmap.
 */
package com.cinema.tv.ui

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

fun qrBitmap(text: String, size: Int): Bitmap {
    val matrix: BitMatrix = QRCodeWriter().encode(
        text,
        BarcodeFormat.QR_CODE,
        size,
        size,
        mapOf(EncodeHintType.MARGIN to 1),
    )
    val pixels = IntArray(size * size)
    for (y in 0 until size) {
        for (x in 0 until size) {
            // The BitMatrix is indexed by column then row, while the pixel array is row-major, so
            // the index is y * size + x.
            pixels[y * size + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
        }
    }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
