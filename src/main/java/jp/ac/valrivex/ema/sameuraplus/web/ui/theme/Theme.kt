/*
 * Wraps content in MaterialTheme with its default colors, typography and shapes, since no values
 * are passed.
 */
package jp.ac.valrivex.ema.sameuraplus.web.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun SameuraPlusWebAndroidTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
