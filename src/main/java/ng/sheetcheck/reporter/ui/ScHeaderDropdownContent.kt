/*
 * Builds the entries of a header dropdown menu inside the caller's column. Each entry first closes
 * the menu by clearing the shared menuOpen flag. It then either asks the view model to change
 * screen, open the map or change the theme, or starts StudioActivity directly from the given
 * context. The caller owns the menu and its open flag, and this function only emits the items.
 */
package ng.sheetcheck.reporter.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import ng.sheetcheck.reporter.MainViewModel
import ng.sheetcheck.reporter.R
import ng.sheetcheck.reporter.Screen
import ng.sheetcheck.reporter.UiState

@Composable
fun ColumnScope.ScHeaderDropdownContent(viewModel: MainViewModel, context: Context, sc: ScColors, state: UiState, menuOpen: MutableState<Boolean>) {
        DropdownMenuItem(
            text = { MapItemText(state, sc) },
            onClick = { menuOpen.value = false; viewModel.openMap() },
        )
        DropdownMenuItem(
            text = { OutboxItemText(state, sc) },
            onClick = { menuOpen.value = false; viewModel.go(Screen.OUTBOX) },
        )
        // Resolved here rather than in onClick because stringResource is composable. The same
        // localized text is shown and sent as the title extra.
        val resultsMapLabel = stringResource(R.string.results_map)
        // Opens StudioActivity with a fixed page address and the label above as extras.
        DropdownMenuItem(
            text = { ResultsMapItemText(resultsMapLabel, sc) },
            onClick = {
                menuOpen.value = false
                context.startActivity(
                    Intent(context, StudioActivity::class.java)
                        .putExtra(StudioActivity.EXTRA_URL, "https://portal.example/collation.html#map")
                        .putExtra(StudioActivity.EXTRA_TITLE, resultsMapLabel),
                )
            },
        )
        // Starts StudioActivity with no extras, unlike the results map entry.
        DropdownMenuItem(
            text = { StudioItemText(sc) },
            onClick = {
                menuOpen.value = false
                context.startActivity(Intent(context, StudioActivity::class.java))
            },
        )
        HorizontalDivider(color = sc.line)
        DropdownMenuItem(
            text = { SettingsItemText(sc) },
            onClick = { menuOpen.value = false; viewModel.go(Screen.SETTINGS) },
        )
        // Passes the darkness currently shown so the view model can switch away from it.
        DropdownMenuItem(
            text = { ThemeItemText(sc) },
            onClick = { menuOpen.value = false; viewModel.toggleTheme(sc.isDark) },
        )
        DropdownMenuItem(
            text = { SystemThemeItemText(sc) },
            onClick = { menuOpen.value = false; viewModel.followSystemTheme() },
        )
}
