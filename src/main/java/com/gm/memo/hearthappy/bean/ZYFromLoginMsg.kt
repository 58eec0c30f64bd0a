/*
 * Message that carries a required tag string and an optional untyped payload.
 */
package com.gm.memo.hearthappy.bean

class ZYFromLoginMsg(tag: String){
    var data: Any? = null
    var tag: String = tag
}
