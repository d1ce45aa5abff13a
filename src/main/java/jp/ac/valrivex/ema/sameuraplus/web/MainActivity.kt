/*
 * Starts the app with edge-to-edge drawing and sets the themed web screen as its content, passing
 * finish() so the screen can close the activity when there is no page left to go back to.
 */
package jp.ac.valrivex.ema.sameuraplus.web

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import jp.ac.valrivex.ema.sameuraplus.web.ui.theme.SameuraPlusWebAndroidTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // ライト背景でも status bar アイコンを dark にして視認性確保
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
        setContent {
            SameuraPlusWebAndroidTheme {
                SameuraPlusWebScreen(finishActivity = { finish() })
            }
        }
    }
}
