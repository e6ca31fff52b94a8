/*
 * Shows a single-column form that collects an access code and passes it to a callback supplied by
 * the caller. The typed text lives only in local Compose state. The screen does no checking
 * itself: the caller decides whether the code is right and recomposes with the wrong flag to show
 * the error line. All colours come from the composition-local palette.
 */
package ng.sheetcheck.reporter.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ng.sheetcheck.reporter.R

/** Access code entry; the entered code is passed to [onSave], and [wrong]
 *  shows the wrong-code message. */
@Composable
fun AccessCodeScreen(
    onSave: (String) -> Unit,
    wrong: Boolean = false,
) {
    // remember keeps the typed text across recompositions but not across a configuration change.
    // It starts empty, so Save stays disabled until the user types something.
    var code by remember { mutableStateOf("") }
    // The palette is read from the composition, so the background, the text colours and the field
    // colours all follow whatever palette is provided above this screen.
    val c = LocalScColors.current
    Column(
        modifier = Modifier.fillMaxSize().background(c.bg).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            stringResource(R.string.app_name),
            color = c.navy,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            stringResource(R.string.app_subtitle),
            color = c.muted,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The error line appears only while the caller passes wrong = true. Nothing here resets
        // that flag, so the message stays visible while the user retypes.
        if (wrong) {
            Text(
                stringResource(R.string.access_wrong),
                color = c.demo,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text(
            stringResource(R.string.access_title),
            color = c.ink,
            style = MaterialTheme.typography.bodyLarge,
        )
        // PasswordVisualTransformation masks only what is drawn. The state still holds the plain
        // text, and that plain text is what reaches onSave.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.access_hint)) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            shape = MaterialTheme.shapes.small,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = c.ink,
                unfocusedTextColor = c.ink,
                focusedContainerColor = c.surface,
                unfocusedContainerColor = c.surface,
                cursorColor = c.green,
                focusedBorderColor = c.green,
                unfocusedBorderColor = c.field,
            ),
        )
        // isNotBlank keeps whitespace-only input such as "   " from enabling Save. A code like "
        // ab " is still passed untrimmed, spaces included.
        Button(
            onClick = { onSave(code) },
            modifier = Modifier.fillMaxWidth(),
            enabled = code.isNotBlank(),
            shape = MaterialTheme.shapes.small,
            contentPadding = PaddingValues(vertical = 14.dp),
        ) {
            Text(
                stringResource(R.string.save),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
