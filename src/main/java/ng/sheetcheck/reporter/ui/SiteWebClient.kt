package ng.sheetcheck.reporter.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URI

// First-party hosts, payment hosts and the first-party paths that count as payment pages.
private val MONEY_PATH = Regex("^/(support|sponsors)(\\.html)?/?$")
private val MONEY_HOSTS = listOf("stripe.com", "paypal.com", "paypal.me")

private fun isNg(host: String) = host == "primary.example" || host.endsWith(".primary.example")

private fun isOurs(host: String) =
    isNg(host) || host == "mirror.example" || host.endsWith(".mirror.example") ||
        host.endsWith("pages-preview.example")

/** True for a payment host, or a support/sponsors page on a first-party host. */
fun isMoneyPage(url: String): Boolean {
    // A malformed URL or one without a host is never treated as a payment page.
    val u = runCatching { URI(url) }.getOrNull() ?: return false
    val h = u.host?.lowercase() ?: return false
    if (MONEY_HOSTS.any { h == it || h.endsWith(".$it") }) return true
    // The path is lowercased first, so "/Support.html" and "/sponsors/" match but "/support/more"
    // does not.
    return isOurs(h) && MONEY_PATH.matches((u.path ?: "").lowercase())
}

/** The same page on the mirror host for a URL on the primary site, else null. */
fun backupUrl(url: String): String? {
    val u = runCatching { URI(url) }.getOrNull() ?: return null
    // Path, query and fragment carry over, while the scheme always becomes https.
    return if (isNg(u.host?.lowercase() ?: return null))
        URI("https", "www.mirror.example", u.path, u.query, u.fragment).toString()
    else null
}

/** Keeps the site in the WebView: payment pages open in the browser, and a primary-site page that fails falls back to the mirror. */
class SiteWebClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        if (!isMoneyPage(url)) return false
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) backupUrl(request.url.toString())?.let { view.loadUrl(it) }
    }
}
