/*
 * A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class; a null text throws
 * from the !!.
 */
package device.id

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** Throws when the text doesn't match the pattern. */
    @JvmStatic
    fun parse(text: String?, pattern: String): Date? = SimpleDateFormat(pattern, Locale.getDefault()).parse(text!!)
}
