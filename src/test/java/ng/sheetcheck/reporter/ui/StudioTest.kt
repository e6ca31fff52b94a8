/*
 * Checks StudioActivity with and without the system WebView feature. The helper sets that feature,
 * starts the activity with an optional URL extra, and takes the second child of the content root's
 * LinearLayout as its WebView. When there is a WebView, the site client hands money pages to an
 * outside viewer, keeps site pages, and reloads a failed page from the mirror.
 */
package ng.sheetcheck.reporter.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudioTest {
    private fun webView(hasWebView: Boolean, url: String?): Pair<StudioActivity, WebView?> {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
            .setSystemFeature(PackageManager.FEATURE_WEBVIEW, hasWebView)
        val activity = Robolectric.buildActivity(StudioActivity::class.java,
            Intent().putExtra(StudioActivity.EXTRA_URL, url)).setup().get()
        // With no content view set, getChildAt gives null, and the nullable casts carry that null
        // through instead of throwing.
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)?.getChildAt(0) as LinearLayout?
        return activity to root?.getChildAt(1) as WebView?
    }

    /**
     * A main-frame GET request, enough for the client's URL checks.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun withAWebViewThePageLoadsWithTheSiteClient() {
        val (activity, web) = webView(hasWebView = true, "https://www.primary.example/results.html")
        assertEquals("https://www.primary.example/results.html", shadowOf(web!!).lastLoadedUrl)
        val client = shadowOf(web).webViewClient as SiteWebClient
        assertFalse(activity.isFinishing)

        // True means the client took the page itself by starting an ACTION_VIEW activity, so the
        // WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.paypal.com/donate")))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.primary.example/live.html")))

        val failed = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        // A host lookup failure makes the client load the same path, query and fragment from the
        // mirror.
        client.onReceivedError(web, request("https://www.primary.example/results.html?s=24#top"), failed)
        assertEquals("https://www.mirror.example/results.html?s=24#top", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun withoutAWebViewTheBrowserOpensAndTheStudioCloses() {
        // With no URL extra the live page is used; with no WebView that page goes to a browser and
        // the activity finishes.
        val (activity, web) = webView(hasWebView = false, url = null)
        assertNull(web)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.primary.example/live.html", browser.action to browser.dataString)
        assertTrue(activity.isFinishing)
    }
}
