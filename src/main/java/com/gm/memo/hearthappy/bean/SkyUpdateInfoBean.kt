/*
 * Mutable holder for update details; every field is a nullable string.
 */
package com.gm.memo.hearthappy.bean

class SkyUpdateInfoBean {
    var mustUpdate:String? = null
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
}
