/*
 * Makes short numeric codes from the clock plus a random number, and draws a given string as a
 * CODE_128 barcode bitmap of the requested pixel size.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

class BarcodeUtils {
    fun generateRandomCode(lengthInt: Int): String {
        val referenceFixedLength = 12
        val minRandomRef = 0
        val maxRandomRef = 99999
        val currentTime = System.currentTimeMillis().toString()
        // Length is capped at 12, and zero gives an empty string.
        val length = if (lengthInt <= referenceFixedLength) lengthInt else referenceFixedLength
        val random_id = currentTime + (minRandomRef..maxRandomRef).random()
        return if (random_id.length > length)
            // Keeps the rightmost characters, so the random suffix (1 to 5 digits, unpadded) and
            // the fastest-changing clock digits survive.
            random_id.substring(random_id.length - length)
        else
            random_id
    }

    fun createBarcodeBitmap(
        barcode: String,
        widthPixels: Int,
        heightPixels: Int
    ): Bitmap {
        return BarcodeEncoder().encodeBitmap(
            barcode,
            BarcodeFormat.CODE_128,
            widthPixels, heightPixels
        )
    }
}
