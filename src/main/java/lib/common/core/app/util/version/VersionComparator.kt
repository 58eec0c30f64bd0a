/*
 * Compares two version strings and returns at the first part that differs.
 */
package lib.common.core.app.util.version

object VersionComparator {
    /**
     * Compares dotted versions part by part as numbers ("1.10.0" is newer than "1.9.2"; a missing
     * part counts as 0). True when latest is newer than current.
     */
    fun needsUpdate(current: String, latest: String): Boolean {
        val a = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = latest.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            // For example, "2.0" against "2.0.1" is equal until index 2, where 0 < 1 gives true;
            // "1.0-beta" counts its last part as 0; equal versions give false.
            if (x != y) return y > x
        }
        return false
    }
}
