// Stand-in for the key SDK's callback (com.ny.key), which can't be had.
package com.ny.key

abstract class AccountCallBack {
    /** The picture service's access key pair. */
    abstract fun zijieInfro(accesskeyId: String, secret: String)
}
