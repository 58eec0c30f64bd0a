/*
 * The flag is volatile, so a change made on any thread is seen by the others; switching it on
 * changes only the flag.
 */
package app.core.memo.base.account

import app.di.modules.AgreementManager
import device.id.SpUtils

/**
 * Whether the user's session is on; consent starts it, cancelling the account or revoking the
 * consent ends it, and ending it forgets the stored login and the consent.
 */
object AppSession {
    @Volatile
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
        if (!active) {
            // These keys match those CDLoginPhoneActivityZY writes on login, so afterwards the
            // user counts as logged out.
            SpUtils.put("is_login", false)
            SpUtils.put("login_token", "")
            SpUtils.put("login_phone", "")
            AgreementManager.agreementStatus = false
        }
    }
}
