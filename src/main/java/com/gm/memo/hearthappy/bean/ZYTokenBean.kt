/*
 * One field, token, null until it is set or filled from a response.
 */
package com.gm.memo.hearthappy.bean

class ZYTokenBean {
    var token: String? = null
}
