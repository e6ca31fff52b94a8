/*
 * Draws the app's top level from the view model's state. Nothing is drawn until the state is
 * initialized, and the access-code screen is shown while no code is stored. Otherwise a header row
 * with a back button, title and dropdown menu sits above the screen that state.screen names. Each
 * notice is shown once as a toast and then consumed, and a back press outside the polling screen
 * returns to it. The small item-text composables each draw one menu label in the palette's ink.
 */
package ng.sheetcheck.reporter.ui

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ng.sheetcheck.reporter.MainViewModel
import ng.sheetcheck.reporter.Notice
import ng.sheetcheck.reporter.R
import ng.sheetcheck.reporter.Screen
import ng.sheetcheck.reporter.UiState
import ng.sheetcheck.reporter.data.SheetStatus

/** The access-code screen until a code is stored; then the header with its menu over the chosen screen. */
@Composable
fun AppRoot(model: MainViewModel) {
    // collectAsState recomposes this function on every new state value.
    val state by model.state.collectAsState()
    // Until the state is initialized the function draws nothing, so neither the access screen nor
    // the header appears.
    if (!state.initialized) return
    val sc = LocalScColors.current
    val context = LocalContext.current
    if (!state.hasCode) {
        // A refused code stays on this screen until a new one is saved.
        AccessCodeScreen(model::saveCode, wrong = state.notice == Notice.CODE_WRONG)
        return
    }
    // The notice is copied to a local so that the effect keys on it and its lambda sees the same
    // value.
    val notice = state.notice
    // Keyed on the notice, a new notice restarts the effect, while recompositions with the same
    // notice don't toast it again. consumeNotice clears the notice, which re-keys the effect on
    // null, where it does nothing.
    LaunchedEffect(notice) {
        if (notice != null) {
            Toast.makeText(context, noticeText(notice), Toast.LENGTH_LONG).show()
            model.consumeNotice()
        }
    }
    // Back is handled here only off the polling screen, so on the polling screen the press passes
    // on to the system.
    BackHandler(enabled = state.screen != Screen.POLLING) { model.go(Screen.POLLING) }
    // This state is dropped whenever the access screen replaces the header, so the menu starts
    // closed once a code is stored again.
    val menuOpen = remember { mutableStateOf(false) }
    // Texts without a colour of their own take the palette's ink, readable on its background.
    CompositionLocalProvider(LocalContentColor provides sc.ink) {
        Column(Modifier.fillMaxSize().background(sc.bg)) {
            // The header uses the palette's header colour with navy text, apart from the ink used
            // below it.
            Row(Modifier.fillMaxWidth().background(sc.header).padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The back button shows only off the polling screen, matching the BackHandler
                // above.
                if (state.screen != Screen.POLLING) {
                    TextButton(onClick = { model.go(Screen.POLLING) }) { Text(stringResource(R.string.back), color = sc.navy) }
                }
                // weight(1f) gives the title the row's free space, which pushes the menu to the
                // right end.
                Text(stringResource(R.string.app_name), Modifier.weight(1f), color = sc.navy, style = MaterialTheme.typography.titleLarge)
                Box {
                    TextButton(onClick = { menuOpen.value = true }) { Text(stringResource(R.string.menu), color = sc.navy) }
                    DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                        // The menu's entries come from ScHeaderDropdownContent, which receives
                        // menuOpen together with the model, context, palette and state.
                        ScHeaderDropdownContent(model, context, sc, state, menuOpen)
                    }
                }
            }
            // The when covers every Screen value with no else branch, so a new Screen value has to
            // be routed here.
            when (state.screen) {
                Screen.POLLING -> PollingUnitScreen(state, model)
                Screen.CAMERA -> CameraScreen(model)
                Screen.OUTBOX -> OutboxScreen(state, model)
                Screen.SETTINGS -> SettingsScreen(state, model)
                Screen.MAP -> LiveMapScreen(state, model)
            }
        }
    }
}

/**
 * Maps each notice to its string resource. The when is an expression over every Notice value, so a
 * new notice must be added here.
 */
private fun noticeText(notice: Notice): Int = when (notice) {
    Notice.CODE_WRONG -> R.string.access_wrong
    Notice.CODE_BAD -> R.string.code_bad
    Notice.NOT_IN_LIST -> R.string.code_not_in_list
    Notice.QUEUED -> R.string.queued
    Notice.STORAGE_FULL -> R.string.storage_full
}

@Composable
internal fun MapItemText(state: UiState, sc: ScColors) = Text(stringResource(R.string.menu_map), color = sc.ink)

/** Shows how many sheets wait to be sent. */
@Composable
internal fun OutboxItemText(state: UiState, sc: ScColors) {
    // Every status other than SENT counts as unsent, sheets that need a fix included.
    val unsent = state.outbox.count { it.status != SheetStatus.SENT }
    // The count is appended only when it is positive; three unsent sheets, for example, give the
    // label followed by " (3)".
    Text(stringResource(R.string.nav_outbox) + if (unsent > 0) " ($unsent)" else "", color = sc.ink)
}

@Composable
internal fun ResultsMapItemText(label: String, sc: ScColors) = Text(label, color = sc.ink)

@Composable
internal fun StudioItemText(sc: ScColors) = Text(stringResource(R.string.studio_live), color = sc.ink)

@Composable
internal fun SettingsItemText(sc: ScColors) = Text(stringResource(R.string.nav_settings), color = sc.ink)

/** Names the theme the toggle switches to. */
@Composable
internal fun ThemeItemText(sc: ScColors) =
    Text(stringResource(if (sc.isDark) R.string.theme_light else R.string.theme_dark), color = sc.ink)

@Composable
internal fun SystemThemeItemText(sc: ScColors) = Text(stringResource(R.string.theme_system), color = sc.ink)
