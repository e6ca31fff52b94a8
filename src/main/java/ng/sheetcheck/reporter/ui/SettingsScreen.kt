/*
 * Renders a scrolling settings page from a UiState snapshot, showing the language, stored data
 * size, privacy text, disclaimer and build version, and lets the user replace a code through a
 * dialog. The only screen-level state is the asking flag: the button sets it, and the dialog's
 * save, cancel and dismiss paths each clear it. Saving passes the typed text to
 * MainViewModel.saveCode.
 */
package ng.sheetcheck.reporter.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.util.Locale
import ng.sheetcheck.reporter.BuildConfig
import ng.sheetcheck.reporter.MainViewModel
import ng.sheetcheck.reporter.R
import ng.sheetcheck.reporter.UiState

@Composable
fun SettingsScreen(state: UiState, vm: MainViewModel, modifier: Modifier = Modifier) {
    // Held with remember rather than rememberSaveable, so an open dialog closes if the activity is
    // recreated.
    var asking by remember { mutableStateOf(false) }
    // Padding comes after verticalScroll, so the 16dp margin sits inside the scrolling content and
    // scrolls with it.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Button(onClick = { asking = true }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.change_code))
        }
        Text(stringResource(R.string.language_label), style = MaterialTheme.typography.labelMedium)
        // The language value is a fixed string resource and is not read from state.
        Text(stringResource(R.string.language_english), style = MaterialTheme.typography.bodyLarge)
        Text(stringResource(R.string.storage_label), style = MaterialTheme.typography.labelMedium)
        Text(megabytes(state.storageBytes), style = MaterialTheme.typography.bodyLarge)
        HorizontalDivider()
        Text(stringResource(R.string.privacy_title), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.privacy_text), style = MaterialTheme.typography.bodyMedium)
        HorizontalDivider()
        Text(stringResource(R.string.disclaimer), style = MaterialTheme.typography.bodyMedium)
        // The label and the build version name are joined with a single space.
        Text(stringResource(R.string.version_label) + " " + BuildConfig.VERSION_NAME, style = MaterialTheme.typography.bodySmall)
    }
    if (asking) {
        // Remembered inside the if block, so the field starts empty each time the dialog opens and
        // is discarded when it closes.
        var code by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { asking = false },
            confirmButton = { TextButton(onClick = { vm.saveCode(code); asking = false }, enabled = code.isNotBlank()) { Text(stringResource(R.string.save)) } },
            dismissButton = { TextButton(onClick = { asking = false }) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.change_code)) },
            text = { OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text(stringResource(R.string.change_code)) }, visualTransformation = PasswordVisualTransformation(), singleLine = true) },
        )
    }
}

/**
 * Divides by 1,048,576 and keeps one decimal, using Locale.ROOT so the separator is always a dot:
 * 1,572,864 bytes gives "1.5 MB" and 0 gives "0.0 MB".
 */
private fun megabytes(bytes: Long): String = String.format(Locale.ROOT, "%.1f MB", bytes / 1_048_576.0)
