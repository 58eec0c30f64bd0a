/*
 * Mutable holder for one configuration record; its string fields default to null and its numeric
 * id, status, type and deleted fields default to zero.
 */
package com.gm.memo.hearthappy.bean

class SkyUpdateBean{
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
    var configValue: String? = null
    var createTime: String? = null
    var id = 0
    var lastValues: String? = null
    var name: String? = null
    var remark: String? = null
    var status = 0
    var type = 0
    var deleted = 0
    var updateTime: String? = null
}
