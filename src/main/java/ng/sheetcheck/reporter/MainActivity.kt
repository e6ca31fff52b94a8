/*
 * Hosts the Compose UI: gets the shared MainViewModel, turns its theme mode into a dark flag, and
 * applies that flag to both the status bar and the Theme wrapping AppRoot.
 */
package ng.sheetcheck.reporter

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import ng.sheetcheck.reporter.ui.AppRoot
import ng.sheetcheck.reporter.ui.Theme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // viewModel() returns the same instance across recompositions and configuration
            // changes, so state survives rotation.
            val model: MainViewModel = viewModel()
            val uiState by model.state.collectAsState()
            // SYSTEM follows the device setting, so a system theme change recomposes with a new
            // flag.
            val dark = when (uiState.themeMode) {
                ThemeMode.DARK -> true
                ThemeMode.LIGHT -> false
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            // Tint the status bar to match the theme.
            SideEffect {
                @Suppress("DEPRECATION")
                window.statusBarColor = if (dark) 0xFF0B1417.toInt() else 0xFFF4F6F5.toInt()
                // Light status bar icons are requested only when the theme is not dark, keeping
                // them readable.
                WindowCompat.getInsetsController(window, window.decorView)
                    .isAppearanceLightStatusBars = !dark
            }
            Theme(dark) { AppRoot(model) }
        }
    }
}
