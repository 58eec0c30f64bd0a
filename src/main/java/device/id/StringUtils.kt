/*
 * True for null and ""; a blank string such as " " is not empty.
 */
package device.id

object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
