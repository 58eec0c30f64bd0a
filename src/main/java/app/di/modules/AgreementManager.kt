package app.di.modules

import app.di.core.common.util.SpManager

object AgreementManager {
    /**
     * Stored in "app_config" and read as false until set.
     */
    var agreementStatus: Boolean
        get() = SpManager.of("app_config").getBoolean("agreement_status", false)
        set(value) {
            SpManager.of("app_config").putBoolean("agreement_status", value)
        }
}
