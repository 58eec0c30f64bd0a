/*
 * Reads a photo's EXIF orientation as degrees and turns a bitmap by that many. Feeding the first
 * result into the second shows a sideways photo upright.
 */
package app.common.lib.core.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

object ImageUtils {
    /** How far the camera's EXIF orientation says the picture is turned: 0, 90, 180 or 270. */
    fun getRotateDegree(path: String): Int =
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

    fun rotateBitmap(bitmap: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        // A 90 or 270 turn swaps the sides, e.g. 400×300 becomes 300×400; the source bitmap is
        // left as it was.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
