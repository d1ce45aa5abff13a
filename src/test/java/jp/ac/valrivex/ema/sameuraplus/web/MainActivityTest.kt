/*
 * Robolectric tests for MainActivity. Setup starts the activity, lets Compose settle, and finds
 * its WebView by walking the view tree. Tests call the WebView's client directly with hand-built
 * requests and errors. They then check what the shadows recorded: the last URL loaded, goBack
 * calls and started activities. The Compose rule checks whether the retry text is on screen.
 */
package jp.ac.valrivex.ema.sameuraplus.web

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as a launcher does, from the manifest's launcher intent. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The empty rule launches nothing itself; ActivityScenario starts the activity and the rule
     * only finds and syncs with its compose hierarchy.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: MainActivity
    private lateinit var web: WebView

    @Before
    fun launch() {
        // The !! makes setup fail at once if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        // Composition must finish before the search, or the WebView may not yet be in the view
        // tree.
        compose.waitForIdle()
        web = findWebView(activity.window.decorView)!!
    }

    @Test
    fun launcherOpensPortal() {
        val url = shadowOf(web).lastLoadedUrl
        println("${activity.javaClass.name} loaded $url")
        // The test compares the exact URL string, so a missing trailing slash fails it.
        assertEquals("https://portal.example/plus/", url)
        with(web.settings) {
            assertTrue(javaScriptEnabled)
            assertTrue(domStorageEnabled)
            assertFalse(allowFileAccess)
            assertFalse(allowContentAccess)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, mixedContentMode)
        }
    }

    @Test
    fun backGoesBackThenFinishes() {
        // With history, back must call goBack once and keep the activity open; without history,
        // the same back press must finish it.
        shadowOf(web).setCanGoBack(true)
        back()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(web).setCanGoBack(false)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksOnPortalHostStayInsideOthersGoOut() {
        // False means the WebView loads a same-host page itself, so no activity may be started.
        assertFalse(overrideUrl("https://portal.example/plus/news"))
        assertNull(shadowOf(app).nextStartedActivity)
        // Both another host and a non-http scheme must go to an ACTION_VIEW intent that carries
        // the unchanged URL.
        for (url in listOf("https://other.example/plus/", "mailto:office@portal.example")) {
            assertTrue(overrideUrl(url))
            val started = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
        }
    }

    @Test
    fun linkWithNoAppToOpenItIsDropped() {
        // With checkActivities on, startActivity throws when nothing resolves the intent. The test
        // still expects true and no exception to escape.
        shadowOf(app).checkActivities(true)
        assertTrue(overrideUrl("https://other.example/plus/"))
    }

    @Test
    fun mainFrameErrorShowsRetryThatReloadsFailedPage() {
        receiveError("https://portal.example/plus/news")
        // Retry must hide the error and reload the page that failed, not the start URL.
        compose.onNodeWithText("再読み込み").performClick()
        compose.onNodeWithText("再読み込み").assertDoesNotExist()
        assertEquals("https://portal.example/plus/news", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun subresourceErrorShowsNothing() {
        // A failed subresource such as an image must not bring up the retry screen.
        receiveError("https://portal.example/plus/logo.png", isForMainFrame = false)
        compose.onNodeWithText("再読み込み").assertDoesNotExist()
    }

    @Test
    fun backAfterErrorHidesItAndGoesBack() {
        receiveError("https://portal.example/plus/news")
        compose.onNodeWithText("再読み込み").assertExists()
        shadowOf(web).setCanGoBack(true)
        // One back press must both clear the error screen and call goBack.
        back()
        compose.onNodeWithText("再読み込み").assertDoesNotExist()
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    private fun back() {
        // Going through the dispatcher runs the activity's registered back callbacks, the same way
        // a system back press does.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    private fun overrideUrl(url: String) =
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(url))

    private fun receiveError(url: String, isForMainFrame: Boolean = true) {
        val error = object : WebResourceError() {
            // The error code and description are fixed; tests vary only the URL and the main-frame
            // flag.
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadowOf(web).webViewClient.onReceivedError(web, request(url, isForMainFrame), error)
    }

    private fun request(url: String, isForMainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = isForMainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private fun findWebView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.run { (0 until childCount).firstNotNullOfOrNull { findWebView(getChildAt(it)) } }
}
