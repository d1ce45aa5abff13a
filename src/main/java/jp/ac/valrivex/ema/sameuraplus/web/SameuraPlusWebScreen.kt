/*
 * Hosts the portal in one Compose-embedded WebView and routes back presses, link clicks and load
 * errors through the policy functions. The factory stores the WebView in remembered state, the
 * WebViewClient records the failed URL and raises the error flag, and the back handler and retry
 * button read both. The error screen is drawn over the WebView, which stays composed and keeps its
 * history meanwhile.
 */
package jp.ac.valrivex.ema.sameuraplus.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun SameuraPlusWebScreen(finishActivity: () -> Unit) {
    val webView = remember { mutableStateOf<WebView?>(null) }
    val showError = remember { mutableStateOf(false) }
    val failedUrl = remember { mutableStateOf<String?>(null) }

    BackHandler {
        val currentWebView = webView.value
        // A WebView that has not been created yet counts as having no history, so back then
        // finishes the activity.
        when (decideBackAction(currentWebView?.canGoBack() ?: false)) {
            BackAction.GO_BACK -> {
                // Hides the overlay so the earlier page can be seen; if that load fails too,
                // onReceivedError raises it again.
                showError.value = false
                currentWebView?.goBack()
            }
            BackAction.FINISH_ACTIVITY -> finishActivity()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // WebView 設定
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    settings.allowFileAccess = false
                    settings.allowContentAccess = false

                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest
                        ): Boolean {
                            val uri = request.url.toString()
                            // Returning false lets this WebView load the link itself; a mailto:
                            // link has no host, so it falls through to another app.
                            if (shouldOpenInsideApp(uri)) {
                                return false
                            }
                            // アプリ内で開かない URL は外部ブラウザへ
                            try {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                            } catch (_: ActivityNotFoundException) {
                                // No-op: ブラウザが無い
                            }
                            // Returns true even when no app could take the link, so such URLs are
                            // never loaded in the WebView.
                            return true
                        }

                        override fun onReceivedError(
                            view: WebView,
                            request: WebResourceRequest,
                            error: WebResourceError,
                        ) {
                            super.onReceivedError(view, request, error)
                            // Only main-frame failures show the overlay; a failed image or script
                            // leaves the page as it is.
                            if (shouldShowWholePageError(request.isForMainFrame)) {
                                failedUrl.value = request.url.toString()
                                showError.value = true
                            }
                        }
                    }
                    // Stored before the first load so the back handler and the retry button can
                    // reach this instance.
                    webView.value = this
                    loadUrl("https://portal.example/plus/")
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        // Drawn after the AndroidView inside the Box, so the overlay sits on top of the WebView.
        if (showError.value) {
            // Retries the URL that failed, or the start page if none was recorded.
            WebErrorScreen(onRetry = {
                showError.value = false
                webView.value?.loadUrl(failedUrl.value ?: "https://portal.example/plus/")
            })
        }
    }
}
