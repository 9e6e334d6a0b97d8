/*
 * Reads the EXIF orientation stored in an image file and returns the bitmap rotated or mirrored to
 * match, or the same bitmap when no change is needed.
 */
package com.dev.taxi_inqar.util

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

object ExifUtil {
    /** Turns the bitmap upright by the orientation stored in the EXIF data of the file at [path]. */
    fun rotateBitmap(path: String?, bitmap: Bitmap?): Bitmap? {
        // If either argument is null, the bitmap comes back as given, which is null when the
        // bitmap is null.
        if (path == null || bitmap == null) return bitmap
        // A file that cannot be read is treated as normally oriented, so the bitmap is returned
        // unchanged.
        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: java.io.IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            // A vertical flip is produced as a 180° turn followed by a horizontal mirror.
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> { matrix.setRotate(180f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.setRotate(90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.setRotate(-90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            else -> return bitmap
        }
        // For the 90° and 270° cases, width and height trade places in the result, so a 4000×3000
        // source becomes 3000×4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
