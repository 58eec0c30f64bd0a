package app.ui.dialog

/**
 * 扫描结果的实体类
 */
data class WCPhoneCpuScanBean(var content: String, var isComplete: Boolean)
