/*
 * Keeps a single retry-button label lambda, built once, and hands the same instance back on every
 * call.
 */
package jp.ac.valrivex.ema.sameuraplus.web

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsWebErrorScreen {
    private val retryButtonContentValue: @Composable RowScope.() -> Unit = @Composable {
        Text("再読み込み")
    }

    fun retryButtonContent(): @Composable RowScope.() -> Unit = retryButtonContentValue
}
