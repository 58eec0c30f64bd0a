/*
 * Mutable request holder for app source, channel and config key, all nullable.
 */
package com.gm.memo.hearthappy.bean

class SkyUpdateRequest{
    var appSource:String? = null
    var channelName: String? = null
    var configKey: String? = null
}
