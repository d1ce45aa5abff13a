/*
 * Draws an opaque full-screen error view: the theme's background color fills the whole area so
 * nothing beneath it shows through. A message and a retry button sit centered in a column.
 * Pressing the button only calls onRetry, so what a retry does is left to the caller.
 */
package jp.ac.valrivex.ema.sameuraplus.web

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Covers the WebView, opaque, when the main page failed to load.
 */
@Composable
fun WebErrorScreen(onRetry: () -> Unit) {
    // fillMaxSize comes before background so the color covers the whole screen, not just the area
    // the message and button take up.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("ページを読み込めませんでした")
        Button(onClick = onRetry, content = ComposableSingletonsWebErrorScreen.retryButtonContent())
    }
}
