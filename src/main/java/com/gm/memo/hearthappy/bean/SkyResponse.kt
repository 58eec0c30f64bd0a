/*
 * code starts at 0, and data stays null unless it is filled.
 */
package com.gm.memo.hearthappy.bean

/** The envelope of every backend answer: code 200 is success, message tells why not. */
class SkyResponse<T> {
    var code = 0
    var message: String? = null
    var data: T? = null
}
