/*
 * Shows a titled page in a WebView, reading the title and url extras; the back icon closes it.
 */
package com.gm.memo.hearthappy.ui.h5

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity
import device.id.SpUtils

/**
 * A web page with its title. The "url" extra is an address, or the key under which the splash
 * saved one (e.g. "privacy_agreement").
 */
class SkyWebActivity : BaseSkyActivity() {

    override fun getLayoutId(): Int = R.layout.activity_sky_web

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
    }

    override fun initData() {
        val url = intent.getStringExtra("url").orEmpty()
        findViewById<WebView>(R.id.web_view).apply {
            // A plain WebViewClient keeps links loading in this WebView instead of handing them to
            // a browser.
            webViewClient = WebViewClient()
            // If the extra is a stored key such as privacy_agreement, its saved value is loaded.
            // Anything else loads as given, and a missing extra loads an empty string.
            loadUrl(if (SpUtils.contains(url)) SpUtils.getString(url).orEmpty() else url)
        }
    }
}
