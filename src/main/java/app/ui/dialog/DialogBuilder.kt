/*
 * Holds a layoutId that starts at 0. Every setter has an empty body, so the values passed to them
 * are not kept.
 */
package app.ui.dialog

/**
 * 对话框构建工具类
 */
class DialogBuilder {

    fun setTitle(title: String?) {}

    fun setContent(content: String?) {}

    fun setCancelText(cancelText: String?) {}

    fun setConfirmText(confirmText: String?) {}

    fun setGravity(gravity: Int) {}

    fun setDuration(duration: Int) {}

    var layoutId: Int = 0
}
