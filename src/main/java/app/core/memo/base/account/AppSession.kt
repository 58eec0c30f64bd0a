package app.core.memo.base.account

/** Whether the user's session is on; consent starts it, cancelling the account ends it. */
object AppSession {
    @Volatile
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }
}
