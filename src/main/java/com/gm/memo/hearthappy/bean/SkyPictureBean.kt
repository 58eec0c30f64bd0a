/*
 * One field, image, null until it is set or filled from a response.
 */
package com.gm.memo.hearthappy.bean

/** A picture sent to or returned by the picture service, as Base64 of its PNG or JPEG bytes. */
class SkyPictureBean {
    var image: String? = null
}
