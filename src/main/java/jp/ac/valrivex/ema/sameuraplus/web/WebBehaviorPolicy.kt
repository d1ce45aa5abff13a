package jp.ac.valrivex.ema.sameuraplus.web

import android.net.Uri

fun decideBackAction(canGoBack: Boolean): BackAction =
    if (canGoBack) BackAction.GO_BACK else BackAction.FINISH_ACTIVITY

/**
 * Subframe and resource errors never trigger the full-page error screen.
 */
fun shouldShowWholePageError(isForMainFrame: Boolean): Boolean = isForMainFrame

/**
 * Only links on the start page's host open in the WebView; other hosts and links with none (mailto:,
 * tel:) go to another app.
 */
fun shouldOpenInsideApp(uri: String): Boolean = Uri.parse(uri).host == "portal.example"
