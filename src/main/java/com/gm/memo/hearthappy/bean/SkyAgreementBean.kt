/*
 * One agreement's type and the address to open it at.
 */
package com.gm.memo.hearthappy.bean

/**
 * protocolType: 1 privacy, 2 user agreement, 7 SDK list, 8 personal information list.
 */
class SkyAgreementBean {
    var protocolType = 0
    var protocolUrl: String? = null
}
