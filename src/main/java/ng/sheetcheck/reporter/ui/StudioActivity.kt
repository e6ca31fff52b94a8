/*
 * Shows a web page, by default the primary site's live page, under a header row with a title and a
 * close label. The URL and title come from intent extras, each with a fallback. Without WebView
 * support the page goes to the browser and the activity ends at once. Otherwise a
 * JavaScript-enabled WebView loads it through SiteWebClient.
 */
package ng.sheetcheck.reporter.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import ng.sheetcheck.reporter.R

/**
 * Shows the live studio page in a WebView under a title bar with a close button.
 */
class StudioActivity : Activity() {

    /**
     * Callers put these keys on the launching Intent; a missing extra falls back to a default.
     */
    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }

    @Suppress("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL) ?: "https://www.primary.example/live.html"

        // Without a WebView, hand the page off to the browser.
        if (!packageManager.hasSystemFeature(
                android.content.pm.PackageManager.FEATURE_WEBVIEW)) {
            android.widget.Toast.makeText(
                this, "Opening the page in your browser", android.widget.Toast.LENGTH_SHORT,
            ).show()
            startActivity(android.content.Intent(
                android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
            // Finishing and returning here means no views are built for an activity that has
            // nothing to show.
            finish()
            return
        }
        val webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Payment links open outside the app, and a failed main-frame load on the primary site
            // retries on the mirror.
            webViewClient = SiteWebClient()
            loadUrl(url)
        }

        val bar = android.widget.TextView(this).apply {
            text = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.studio_live)
            textSize = 18f
            setPadding(48, 40, 48, 16)
        }
        val back = android.widget.TextView(this).apply {
            text = getString(R.string.close)
            textSize = 16f
            gravity = android.view.Gravity.END
            setPadding(48, 40, 48, 16)
            setOnClickListener { finish() }
        }
        val header = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.HORIZONTAL
            // Zero width with weight 1 gives the title all leftover width, pushing the close label
            // to the right edge.
            addView(bar, android.widget.LinearLayout.LayoutParams(0,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(back, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        setContentView(android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            addView(header)
            addView(webView, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT))
        })
    }
}
