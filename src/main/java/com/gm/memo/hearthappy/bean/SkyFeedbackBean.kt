/*
 * A feedback submission; feedbackType starts at 1 unless it is set otherwise.
 */
package com.gm.memo.hearthappy.bean

/**
 * feedbackType: 1 建议, 2 投诉, 3 故障, 99 其他.
 */
class SkyFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType = 1
}
