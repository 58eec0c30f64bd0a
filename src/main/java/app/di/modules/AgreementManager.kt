/*
 * Keeps the agreement flag in the app_config store, reading and writing it on every access.
 */
package app.di.modules

import device.id.SpUtils

object AgreementManager {
    var agreementStatus: Boolean
        get() = SpUtils.of("app_config").getBoolean("agreement_status", false)
        set(value) {
            SpUtils.of("app_config").put("agreement_status", value)
        }
}
