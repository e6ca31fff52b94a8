/*
 * Renders a scrollable screen where the user chooses an election and then a polling unit through
 * cascading state, LGA, ward and unit pickers, or types a unit code directly, and then opens the
 * camera. PollingUnitScreen lays out the header and a card, and UnitPicker reads UiState to build
 * each row and sends every choice back to MainViewModel. Each SelectorRow owns its own open flag
 * and shows a PickerDialog, which filters by search text but always reports the option's index in
 * the full list. The rows unlock in order: LGA needs detail, ward needs lgaIndex, and unit needs
 * wardIndex.
 */
package ng.sheetcheck.reporter.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import ng.sheetcheck.reporter.MainViewModel
import ng.sheetcheck.reporter.R
import ng.sheetcheck.reporter.UiState

// Election type codes; ELECTION_NAMES holds the matching display names.
private val ELECTION_CODES = listOf("PRES", "SEN", "REPS", "GOV", "SHA")
/**
 * Both lists are read by the same position in UnitPicker, so a new election must go into both at
 * the same place; a names list shorter than the codes list would throw on lookup.
 */
private val ELECTION_NAMES = listOf(
    "Presidential",
    "Senate",
    "House of Representatives",
    "Governorship",
    "State House of Assembly",
)

// Polling-unit selection screen: title, lead text and the picker card.
@Composable
fun PollingUnitScreen(state: UiState, vm: MainViewModel) {
    val colors = LocalScColors.current

    // The whole screen scrolls as one column, so the confirmation card and camera button below the
    // pickers stay reachable on short screens.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // The bottom padding is small because the card below adds its own 16dp top padding.
        Column(Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 4.dp)) {
            Text(
                text = stringResource(R.string.report_title),
                style = MaterialTheme.typography.headlineSmall,
                color = colors.navy,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.report_lead),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.muted,
            )
        }

        // Card holding the cascading pickers.
        Surface(
            modifier = Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp),
            shape = MaterialTheme.shapes.large,
            color = colors.surface,
            border = BorderStroke(1.dp, colors.line),
        ) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                UnitPicker(state, vm)
            }
        }
    }
}

// One row = one picker (label + chosen value + chevron); the whole row is
// tappable. Rows gate by what coordinate has been chosen in cascade order.
@Composable
private fun UnitPicker(state: UiState, model: MainViewModel) {
    val colors = LocalScColors.current
    val detail = state.detail
    // getOrNull turns an index that is outside the loaded lists into null, so the row shows its
    // placeholder instead of throwing.
    val lga = state.lgaIndex?.let { detail?.lgas?.getOrNull(it) }
    val ward = state.wardIndex?.let { detail?.wards?.getOrNull(it) }
    // Null when no states are loaded or when stateCode matches none of them.
    val st = state.states.firstOrNull { it.code == state.stateCode }
    // The manual-code toggle is held here with remember rather than in UiState, so it closes again
    // whenever UnitPicker leaves composition.
    var codeOpen by remember { mutableStateOf(false) }

    // An unknown election code falls back to the first entry.
    SelectorRow(
        label = stringResource(R.string.election_label),
        value = ELECTION_NAMES[ELECTION_CODES.indexOf(state.election).coerceAtLeast(0)],
        placeholder = stringResource(R.string.choose_election),
        enabled = true,
        options = ELECTION_NAMES,
        onSelect = { model.setElection(ELECTION_CODES[it]) },
    )
    HorizontalDivider(color = colors.line)
    // The options are built from state.states in order, so the picked index maps straight back to
    // the same entry to get its code.
    SelectorRow(
        label = stringResource(R.string.state_label_full),
        value = st?.let { "${it.code} - ${it.name}" } ?: "",
        placeholder = stringResource(R.string.choose_state),
        enabled = state.states.isNotEmpty(),
        options = state.states.map { "${it.code} - ${it.name}" },
        onSelect = { model.selectState(state.states[it].code) },
    )
    HorizontalDivider(color = colors.line)
    // Unlike the state row, this passes the raw position, because lgaIndex is itself a position in
    // detail.lgas. An empty lgas list leaves the row enabled but untappable, because SelectorRow
    // also needs options.
    SelectorRow(
        label = stringResource(R.string.lga_label_full),
        value = lga?.let { "${it.code} - ${it.name}" } ?: "",
        placeholder = stringResource(R.string.choose_lga),
        enabled = detail != null,
        options = detail?.lgas?.map { "${it.code} - ${it.name}" } ?: emptyList(),
        onSelect = { model.selectLga(it) },
    )
    HorizontalDivider(color = colors.line)
    // With no LGA chosen, wardsOf gets -1, but the row is disabled in that case. Example for
    // onSelect: if wardsOf returns [B, C] and C sits at position 2 of detail.wards, picking i = 1
    // calls selectWard(2). The lookup uses equality, so the first equal ward in detail.wards wins.
    SelectorRow(
        label = stringResource(R.string.ward_label_full),
        value = ward?.let { "${it.code} - ${it.name}" } ?: "",
        placeholder = stringResource(R.string.choose_ward),
        enabled = detail != null && state.lgaIndex != null,
        options = if (detail != null)
            detail.wardsOf(state.lgaIndex ?: -1).map { "${it.code} - ${it.name}" }
        else emptyList(),
        // The picker lists only this LGA's wards; wardIndex is a position in detail.wards.
        onSelect = { i -> detail?.let { d -> model.selectWard(d.wards.indexOf(d.wardsOf(state.lgaIndex ?: -1)[i])) } },
    )
    HorizontalDivider(color = colors.line)
    // Example: puCode "01-01-01-001" with name "X" gives current "001 - X", which marks the option
    // only if that unit's own code is "001" and its name is "X".
    SelectorRow(
        label = stringResource( R.string.unit_label_full),
        value = state.puCode ?: "",
        // The picker marks the option of the chosen unit; the row shows the full code.
        current = "${state.puCode?.substringAfterLast('-')} - ${state.puName}",
        placeholder = stringResource(R.string.choose_unit),
        enabled = detail != null && state.wardIndex != null,
        options = if (detail != null)
            detail.pusOf(state.wardIndex ?: -1).map { "${it.code} - ${it.name}" }
        else emptyList(),
        onSelect = { i ->
            val pu = if (detail != null) detail.pusOf(state.wardIndex ?: -1).getOrNull(i) else null
            if (pu != null) model.selectPu(pu)
        },
    )

    // The same button both opens and closes the manual entry, and its label follows the toggle.
    TextButton(
        onClick = { codeOpen = !codeOpen },
        modifier = Modifier.padding(top = 4.dp),
    ) {
        Text(
            text = stringResource(if (codeOpen) R.string.hide_code else R.string.type_code_short),
            style = MaterialTheme.typography.labelLarge,
            color = colors.green,
        )
    }
    if (codeOpen) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Each keystroke goes through onTypedCodeChange into UiState. No lookup happens until
            // Find calls findTypedCode. The field shows the error style whenever typedError is
            // set.
            OutlinedTextField(
                value = state.typedCode,
                onValueChange = model::onTypedCodeChange,
                modifier = Modifier.weight(1f).height(52.dp),
                isError = state.typedError != null,
                singleLine = true,
                placeholder = { Text("01-01-01-001", color = colors.muted) },
                shape = MaterialTheme.shapes.small,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = colors.ink,
                    unfocusedTextColor = colors.ink,
                    focusedContainerColor = colors.surface,
                    unfocusedContainerColor = colors.surface,
                    cursorColor = colors.green,
                    focusedBorderColor = colors.green,
                    unfocusedBorderColor = colors.field,
                ),
            )
            OutlinedButton(
                onClick = model::findTypedCode,
                modifier = Modifier.height(52.dp),
                shape = MaterialTheme.shapes.small,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = colors.navy),
                border = BorderStroke(1.dp, colors.field),
            ) { Text(stringResource(R.string.find_action)) }
        }
        // Only the presence of typedError matters here; a fixed message is shown, not its
        // contents.
        if (state.typedError != null) {
            Text(stringResource(R.string.code_bad), style = MaterialTheme.typography.bodySmall, color = colors.demo)
        }
    }

    // The card appears once any puCode is set, whether it came from the unit picker or a typed
    // code.
    if (state.puCode != null) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 8.dp),
            shape = MaterialTheme.shapes.medium,
            color = colors.bg,
        ) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(state.puCode, style = MaterialTheme.typography.titleLarge, color = colors.navy)
                // The name takes precedence. The not-in-list notice shows only when the name is
                // empty and unknownCode is set; otherwise no second line appears.
                if (state.puName.isNotEmpty()) {
                    Text(state.puName, style = MaterialTheme.typography.bodyLarge, color = colors.ink)
                } else if (state.unknownCode) {
                    Text(stringResource(R.string.code_not_in_list), style = MaterialTheme.typography.bodyMedium, color = colors.demo)
                }
                // Nulls are dropped, so with a state and an LGA chosen but no ward this reads
                // "StateName, LgaName". When nothing resolves, the string is empty and the line is
                // hidden.
                val where = listOfNotNull(st?.name, lga?.name, ward?.name).joinToString(", ")
                if (where.isNotEmpty()) {
                    Text(where, style = MaterialTheme.typography.bodyMedium, color = colors.muted)
                }
                // The camera action is reachable only inside this card, so it is offered only
                // after a unit code exists.
                Button(onClick = model::openCamera, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    Text(stringResource(R.string.take_photo))
                }
            }
        }
    }
}

// One compact selector row. Tapping opens a picker dialog. Rows share a
// minimum height; a long value is truncated with "…" rather than wrapping
// onto two lines.
@Composable
private fun SelectorRow(
    label: String,
    value: String,
    placeholder: String,
    enabled: Boolean,
    options: List<String>,
    onSelect: (Int) -> Unit,
    current: String = value,
) {
    val colors = LocalScColors.current
    // Each row keeps its own flag, so the rows open their dialogs independently.
    var expanded by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 60.dp)
            .clickable(enabled = enabled && options.isNotEmpty()) { expanded = true }
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.labelSmall, color = colors.muted)
            Spacer(Modifier.height(2.dp))
            Text(
                text = value.ifEmpty { placeholder },
                style = MaterialTheme.typography.bodyLarge,
                color = if (value.isEmpty()) colors.muted else colors.navy,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text("›", style = MaterialTheme.typography.titleLarge, color = if (enabled) colors.navy else colors.line)
    }

    if (expanded) {
        PickerDialog(
            title = label,
            options = options,
            current = current,
            onPick = { expanded = false; onSelect(it) },
            onDismiss = { expanded = false },
        )
    }
}

// Picker dialog with its own search box; a non-blank query keeps only the
// options whose text contains it, ignoring case.
@Composable
private fun PickerDialog(
    title: String,
    options: List<String>,
    current: String,
    onPick: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = LocalScColors.current
    // The query lives inside the dialog, so closing it removes the state and the next opening
    // starts with an empty search.
    var query by remember { mutableStateOf("") }
    // Items keep their IndexedValue pairs so each one still carries its position in the full
    // options list. Example: options ["A1", "B2", "A3"] with query "3" leave only (2, "A3"), and
    // tapping it reports 2. A query of only spaces counts as blank and shows everything. The list
    // is recomputed only when the query or options change.
    val filtered = remember(query, options) {
        if (query.isBlank()) options.withIndex().toList()
        else options.withIndex().filter { it.value.contains(query, ignoreCase = true) }
    }

    // Turning off the platform default width lets the Surface below size itself to 92% of the
    // width and 80% of the height.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .fillMaxHeight(0.8f),
            shape = MaterialTheme.shapes.large,
            color = colors.surface,
        ) {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.navy,
                )
                Spacer(Modifier.height(10.dp))
                // The clear icon appears only while the query is non-empty and resets it to an
                // empty string.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    maxLines = 1,
                    shape = MaterialTheme.shapes.small,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = colors.ink,
                        unfocusedTextColor = colors.ink,
                        focusedContainerColor = colors.surface,
                        unfocusedContainerColor = colors.surface,
                        focusedBorderColor = colors.green,
                        unfocusedBorderColor = colors.field,
                    ),
                    leadingIcon = {
                        Icon(Ph.magnifyingGlass, null, Modifier.size(18.dp), tint = colors.muted)
                    },
                    trailingIcon = if (query.isNotEmpty()) {
                        { IconButton(onClick = { query = "" }) { Icon(Ph.x, null, Modifier.size(16.dp), tint = colors.muted) } }
                    } else null,
                    placeholder = { Text("Search…", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                )
                Spacer(Modifier.height(8.dp))
                // weight(1f) makes the list take the height left between the search box and the
                // Cancel row, so the list scrolls while Cancel stays visible.
                LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                    // The key is the option's original index, which stays stable while filtering
                    // changes which items are shown. An item is marked selected when its text
                    // exactly equals current.
                    items(filtered, key = { it.index }) { iv ->
                        val selected = iv.value == current
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onPick(iv.index) }
                                .padding(vertical = 11.dp, horizontal = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = iv.value,
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                color = if (selected) colors.navy else colors.ink,
                            )
                            if (selected) {
                                Icon(Ph.check, null, Modifier.size(16.dp), tint = colors.green)
                            }
                        }
                        HorizontalDivider(color = colors.line)
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Cancel and a tap outside both call onDismiss, which closes the dialog
                    // without calling onSelect.
                    TextButton(onClick = onDismiss) {
                        Text("Cancel", color = colors.navy)
                    }
                }
            }
        }
    }
}
