/*
 * Offers two constructors and four setters. All have empty bodies, so none of the values passed in
 * is stored.
 */
package app.ui.dialog

/**
 * 对话框配置类
 */
class DialogConfig {
    constructor()

    constructor(cancelable: Boolean)

    fun setTitle(title: String?) {}

    fun setWidth(width: Int) {}

    fun setHeight(height: Int) {}

    fun setCancelable(cancelable: Boolean) {}

    fun setLayoutRes(layoutRes: Int) {}
}
