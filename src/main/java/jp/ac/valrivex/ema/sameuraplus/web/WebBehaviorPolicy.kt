package jp.ac.valrivex.ema.sameuraplus.web

fun decideBackAction(canGoBack: Boolean): BackAction =
    if (canGoBack) BackAction.GO_BACK else BackAction.FINISH_ACTIVITY

/**
 * Subframe and resource errors never trigger the full-page error screen.
 */
fun shouldShowWholePageError(isForMainFrame: Boolean): Boolean = isForMainFrame
