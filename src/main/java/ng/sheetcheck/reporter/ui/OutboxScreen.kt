/*
 * Shows every saved report sheet as a scrolling list of cards, built from the outbox list in the
 * incoming state. While the screen is shown it polls the view model every two seconds, and the
 * view model is expected to push a new state that recomposes the list. Each card shows the sheet's
 * code, name, status and message, with its status label picked by statusString. Retry, delete and
 * clear-sent clicks go straight to the view model, and the screen keeps no state of its own.
 */
package ng.sheetcheck.reporter.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import ng.sheetcheck.reporter.MainViewModel
import ng.sheetcheck.reporter.R
import ng.sheetcheck.reporter.UiState
import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.SheetStatus

/**
 * Outbox — every report saved on the phone, each with its own status.
 */
@Composable
fun OutboxScreen(state: UiState, vm: MainViewModel, modifier: Modifier = Modifier) {
    // Reload the outbox every two seconds while the screen is shown.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so one loop starts when the screen enters composition and
        // is cancelled when it leaves. The delay comes before the refresh, so the first reload
        // happens two seconds after the screen appears, not at once.
        while (true) {
            delay(2000)
            vm.refreshOutbox()
        }
    }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty outbox shows only this message, and the clear-sent button below cannot appear
        // because no sheet is SENT.
        if (state.outbox.isEmpty()) {
            Text(
                stringResource(R.string.outbox_empty),
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // The weight lets the list take the leftover height, so the clear-sent button under it
            // stays on screen however long the list grows.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by id keeps each row tied to its sheet when a refresh removes or reorders
                // sheets. Lazy list keys must be unique, so two sheets with the same id are not
                // allowed.
                items(state.outbox, key = { it.id }) { sheet ->
                    OutboxRow(sheet, vm)
                }
            }
        }
        // A quiet way to tidy up sheets that were sent.
        if (state.outbox.any { it.status == SheetStatus.SENT }) {
            // The button appears as soon as at least one sheet in the outbox is SENT.
            TextButton(
                onClick = { vm.clearSent() },
                modifier = Modifier.padding(8.dp),
            ) { Text(stringResource(R.string.clear_sent)) }
        }
    }
}

@Composable
private fun OutboxRow(sheet: Sheet, vm: MainViewModel) {
    val sc = LocalScColors.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = sc.surface),
        border = BorderStroke(1.dp, sc.line),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(sheet.puCode, color = sc.navy,
                style = MaterialTheme.typography.titleMedium)
            if (sheet.puName.isNotEmpty()) {
                Text(sheet.puName, color = sc.ink,
                    style = MaterialTheme.typography.bodyMedium)
            }
            val statusText = stringResource(statusString(sheet.status))
            // For example, a WAITING or SENDING sheet falls to the else branch and its status is
            // drawn in the ink colour.
            val statusColor = when (sheet.status) {
                SheetStatus.SENT -> sc.green
                SheetStatus.NEEDS_FIX -> sc.demo
                else -> sc.ink
            }
            Text(statusText, color = statusColor,
                style = MaterialTheme.typography.labelLarge)
            // The sheet's message, when it has one.
            sheet.message?.takeIf { it.isNotEmpty() }?.let {
                Text(it, color = sc.muted, style = MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                // Retry is offered for flagged and waiting sheets.
                if (sheet.status == SheetStatus.NEEDS_FIX ||
                    sheet.status == SheetStatus.WAITING) {
                    TextButton(onClick = { vm.retry(sheet) }) {
                        Text(stringResource(R.string.retry))
                    }
                }
                TextButton(onClick = { vm.delete(sheet) }) {
                    Text(stringResource(R.string.delete))
                }
            }
        }
    }
}

/**
 * The when has no else branch, so each status needs its own label here, while the colour choice
 * above falls back to ink.
 */
private fun statusString(status: SheetStatus): Int = when (status) {
    SheetStatus.WAITING -> R.string.waiting
    SheetStatus.SENDING -> R.string.sending
    SheetStatus.SENT -> R.string.sent
    SheetStatus.NEEDS_FIX -> R.string.needs_fix
}
