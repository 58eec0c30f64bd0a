package app.common.lib.core.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object PathUtils {
    /** The root of the shared storage, where the app keeps its photos in a folder of its name. */
    fun rootDir(): File = Environment.getExternalStorageDirectory()

    /** The file path of a file:// or media content:// Uri. */
    fun getPath(context: Context, uri: Uri): String {
        if (uri.scheme != ContentResolver.SCHEME_FILE) {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                // Falls through to the Uri's own path when the query yields no cursor or no row.
                if (it.moveToFirst()) return it.getString(0)
            }
        }
        return uri.path.orEmpty()
    }
}
