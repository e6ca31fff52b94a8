package ng.sheetcheck.reporter.ui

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
