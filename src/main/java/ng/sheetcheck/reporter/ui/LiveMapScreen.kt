/*
 * Draws a live coverage map in Compose. It shows either all LGAs of one state or the wards of one
 * LGA, and fills each tile with a colour set by how many polling units have checked sheets.
 * LiveMapScreen reads UiState and sends every user action to MainViewModel: refresh, open or leave
 * an LGA, demo toggle and state change. MapView works out a view window with windowOf and scales
 * it into the canvas with fit. It then draws the tiles with drawRing and finds the tapped tile by
 * ray casting in map coordinates. The counts come from reportedFor, reportedTotal and
 * headingNumbers, which use either DemoCoverage or live counts looked up by hyphen-ended code
 * prefixes.
 */
package ng.sheetcheck.reporter.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import ng.sheetcheck.reporter.MainViewModel
import ng.sheetcheck.reporter.MapLevel
import ng.sheetcheck.reporter.R
import ng.sheetcheck.reporter.UiState
import ng.sheetcheck.reporter.map.Coverage
import ng.sheetcheck.reporter.map.DemoCoverage
import ng.sheetcheck.reporter.map.StateMap
import ng.sheetcheck.reporter.map.Tile

/**
 * Live collection map: the LGAs of the active state (or the wards of one LGA), each shaded by
 * checked-polling-unit coverage, with a state picker, a back button out of an LGA and a tap readout.
 */
@Composable
fun LiveMapScreen(
    state: UiState,
    model: MainViewModel,
    modifier: Modifier = Modifier,
) {
    val sc = LocalScColors.current
    val map = state.mapData
    // While map data is missing the function returns early, so the refresh loop and the selection
    // state below are never set up.
    if (map == null) {
        Box(modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.map_loading))
        }
        return
    }

    // Auto-refresh once a minute whilst this screen is open.
    LaunchedEffect(state.mapCode) {
        while (true) {
            delay(60_000)
            model.refreshLive()
        }
    }

    // A level of LGA with a null LGA code falls back to the state view. The later `!!` uses of
    // mapLgaCode are only reached when inLga is true.
    val inLga = state.mapLevel == MapLevel.LGA && state.mapLgaCode != null
    // The keys reset the tapped tile to none whenever the state, the level or the LGA changes, so
    // a stale key is never looked up in the wrong tile list.
    var selected by remember(state.mapCode, state.mapLevel, state.mapLgaCode) { mutableStateOf<String?>(null) }

    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatePicker(state, model)
            if (inLga) {
                TextButton(onClick = { model.mapBack() }) { Text(stringResource(R.string.map_back)) }
            }
        }

        // The LGA heading comes from the model's name lookup by code, while the state heading
        // comes from the map itself.
        val heading = if (inLga) model.mapLgaName(state.mapLgaCode!!) else map.name
        Text(heading, color = sc.navy, style = MaterialTheme.typography.headlineSmall)
        // headingNumbers gives (checked, total) for the whole state, or for the current LGA when
        // inside one.
        val (done, total) = headingNumbers(map, state, model, inLga)
        Text(
            stringResource(R.string.map_checked_of, done, total),
            color = sc.ink, style = MaterialTheme.typography.bodyMedium,
        )
        // In dark theme a fixed colour is used in place of sc.demo.
        if (state.demo) {
            Text(
                stringResource(R.string.map_demo), color = if (sc.isDark) Color(0xFFFF9B90) else sc.demo,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text(
            stringResource(if (inLga) R.string.map_hint_lga else R.string.map_hint_state),
            color = sc.muted, style = MaterialTheme.typography.bodySmall,
        )
        // The whole row carries the toggle, and the Switch gets a null handler, so tapping the
        // label or the switch flips demo mode through model::setDemo exactly once.
        Row(Modifier.toggleable(state.demo, onValueChange = model::setDemo), verticalAlignment = Alignment.CenterVertically) {
            Switch(checked = state.demo, onCheckedChange = null)
            Text(stringResource(R.string.map_demo_switch), Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodyMedium)
        }

        Surface(
            shape = MaterialTheme.shapes.large,
            color = sc.mapBase,
            border = BorderStroke(1.dp, sc.line),
        ) {
            MapView(map, state, model, inLga) { key ->
                // A second tap on the LGA already picked goes into its wards.
                val lga = if (inLga || key != selected) null else map.lgas.firstOrNull { it.key == key }
                if (lga != null) model.openLga(lga.code) else selected = key
            }
        }

        Legend()

        // Readout for the tapped tile.
        val sel = selected
        if (sel != null) {
            // This picks the same list MapView drew from, so a key it reported can be found here.
            // If the key is not found, no readout appears.
            val tile = (if (inLga) map.wardsOf(state.mapLgaCode!!) else map.lgas).firstOrNull { it.key == sel }
            if (tile != null) {
                val reported = reportedFor(tile, state, model, inLga, map.code)
                // A ward with no name lookup shows its raw key; an LGA name is looked up by its
                // code.
                val name = if (inLga) (model.mapWardName(tile.key) ?: tile.key) else model.mapLgaName(tile.code)
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(name, style = MaterialTheme.typography.titleMedium)
                    Text(stringResource(R.string.map_checked_of, reported, tile.npu), style = MaterialTheme.typography.bodyMedium)
                    if (tile.approx) {
                        Text(stringResource(R.string.map_approx), style = MaterialTheme.typography.bodySmall)
                    }
                    // An extra line is shown only when the count is exactly zero.
                    if (reported == 0) {
                        Text(stringResource(R.string.map_no_sheets), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        Text(stringResource(R.string.map_note), style = MaterialTheme.typography.bodyMedium)
        Text(stringResource(R.string.disclaimer), style = MaterialTheme.typography.bodySmall)
        // Date takes liveAt as epoch milliseconds. Locale.ROOT keeps the clock digits free of the
        // device locale, while the time zone is still the device default. The stale suffix is
        // added only when liveError is set.
        Text(
            stringResource(R.string.map_updated, SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(Date(state.liveAt))) +
                if (state.liveError) " " + stringResource(R.string.map_stale) else "",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** The tappable map canvas: draws the tiles shaded by coverage and reports the key of a tapped tile. */
@Composable
private fun MapView(
    map: StateMap,
    state: UiState,
    model: MainViewModel,
    inLga: Boolean,
    onPick: (String?) -> Unit,
) {
    val sc = LocalScColors.current
    val lgaCode = state.mapLgaCode
    // The LGA view draws only that LGA's wards. Unmatched land is drawn only at state level.
    val tiles = if (inLga && lgaCode != null) map.wardsOf(lgaCode) else map.lgas
    val unmatched = if (inLga) emptyList<List<FloatArray>>() else map.unmatched
    // The whole state or only one LGA's wards fill the tile, so zoom to that set.
    val view = remember(map.code, inLga, lgaCode) { windowOf(map, tiles, inLga) }

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Keep the shape's proportions but cap the height at 360dp.
        val ratio = view.width / view.height
        val h = (maxWidth / ratio).coerceAtMost(360.dp)
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(h)
                .pointerInput(map, inLga, lgaCode, view) {
                    detectTapGestures { tap ->
                        val placement = fit(size.width.toFloat(), size.height.toFloat(), view)
                        val x = view.minX + (tap.x - placement.dx) / placement.scale
                        val y = view.minY + (tap.y - placement.dy) / placement.scale
                        // Even-odd ray cast against every ring of every tile.
                        val hit = tiles.firstOrNull { t ->
                            t.rings.any { ring ->
                                var inside = false
                                // j starts at the last vertex pair, so the first edge checked runs
                                // from the last vertex back to the first and closes the ring.
                                var j = ring.size - 2
                                var i = 0
                                while (i + 1 < ring.size) {
                                    val xi = ring[i]
                                    val yi = ring[i + 1]
                                    val xj = ring[j]
                                    val yj = ring[j + 1]
                                    // The edge is counted only if it straddles the tap's y line
                                    // and crosses it to the right of the point. The straddle test
                                    // means yi differs from yj, so the division never divides by
                                    // zero.
                                    if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside
                                    j = i
                                    i += 2
                                }
                                inside
                            }
                        }
                        // A tap outside every tile does nothing, so the current selection stays.
                        if (hit != null) onPick(hit.key)
                    }
                },
        ) {
            val placement = fit(size.width, size.height, view)
            drawRect(sc.mapBase) // paper behind the map

            // Land with no matching tile, drawn beneath the shaded tiles.
            for (rings in unmatched) drawRing(rings, placement, view, sc.mapNoMatch, sc.field, 0.5f)
            for (t in tiles) {
                val reported = reportedFor(t, state, model, inLga, map.code)
                drawRing(t.rings, placement, view, coverageColour(reported, t.npu, sc), sc.surface, 0.7f)
            }
        }
    }
}

/**
 * At state level the window is the full map extent from the origin. Inside an LGA it is the
 * bounding box of every ward vertex, widened on each side.
 */
private fun windowOf(map: StateMap, tiles: List<Tile>, inLga: Boolean): Window {
    if (!inLga) return Window(0f, 0f, map.width, map.height)
    var minX = Float.MAX_VALUE
    var minY = Float.MAX_VALUE
    var maxX = -Float.MAX_VALUE
    var maxY = -Float.MAX_VALUE
    for (t in tiles) for (ring in t.rings) {
        var i = 0
        while (i + 1 < ring.size) {
            if (ring[i] < minX) minX = ring[i]
            if (ring[i] > maxX) maxX = ring[i]
            if (ring[i + 1] < minY) minY = ring[i + 1]
            if (ring[i + 1] > maxY) maxY = ring[i + 1]
            i += 2
        }
    }
    // If no vertex was seen (no wards, or only empty rings), min stays above max, and the whole
    // map is used instead of an inverted box.
    if (minX > maxX) return Window(0f, 0f, map.width, map.height)
    // 5% margin around the bounding box.
    val padX = (maxX - minX) * 0.05f
    val padY = (maxY - minY) * 0.05f
    return Window(minX - padX, minY - padY, maxX + padX, maxY + padY)
}

/**
 * fit uses one uniform scale, the smaller of the two axis ratios, and centres the leftover space.
 * For a 300×300 canvas and a 200×100 window, scale is min(1.5, 3) = 1.5, dx is 0 and dy is
 * (300−150)/2 = 75. Zero or negative sizes give scale 1 with no offset.
 */
private fun fit(width: Float, height: Float, window: Window): Fit {
    if (width <= 0f || height <= 0f || window.width <= 0f || window.height <= 0f) return Fit(1f, 0f, 0f)
    val scale = minOf(width / window.width, height / window.height)
    return Fit(scale, (width - window.width * scale) / 2f, (height - window.height * scale) / 2f)
}

/**
 * All of a tile's rings go into one Path, which is filled and then outlined. The stroke colour is
 * drawn at 70% alpha, and the stroke width is in pixels.
 */
private fun DrawScope.drawRing(rings: List<FloatArray>, fit: Fit, window: Window, colour: Color, strokeColour: Color, stroke: Float) {
    if (rings.isEmpty()) return
    val path = Path()
    for (ring in rings) {
        // Rings with fewer than three points (six floats) are skipped.
        if (ring.size < 6) continue
        path.moveTo(fit.dx + (ring[0] - window.minX) * fit.scale, fit.dy + (ring[1] - window.minY) * fit.scale)
        var i = 2
        while (i < ring.size) {
            path.lineTo(fit.dx + (ring[i] - window.minX) * fit.scale, fit.dy + (ring[i + 1] - window.minY) * fit.scale)
            i += 2
        }
        path.close()
    }
    drawPath(path, colour)
    drawPath(path, strokeColour.copy(alpha = 0.7f), style = Stroke(width = stroke))
}

/** Tile colour: the empty colour when nothing is reported, otherwise shaded toward green by coverage. */
private fun coverageColour(reported: Int, total: Int, sc: ScColors): Color = when {
    // Any tile with at least one report sits at least 15% of the way toward green. For example, a
    // fraction of 0.5 gives 0.15 + 0.425 = 0.575.
    reported <= 0 -> sc.mapEmpty
    else -> lerp(sc.mapBase, sc.green, 0.15f + 0.85f * Coverage.fraction(reported, total))
}

@Composable
private fun Legend() {
    val sc = LocalScColors.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Swatch(sc.mapEmpty, stringResource(R.string.map_legend_none))
        // The "part" swatch uses a single sample shade between the 0.15 floor and full green.
        Swatch(lerp(sc.mapBase, sc.green, 0.55f), stringResource(R.string.map_legend_part))
        Swatch(sc.green, stringResource(R.string.map_legend_full))
    }
}

@Composable
private fun Swatch(colour: Color, label: String) {
    val sc = LocalScColors.current
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Canvas(Modifier.height(12.dp).aspectRatio(1f)) { drawRect(colour) }
        Text(label, color = sc.muted, style = MaterialTheme.typography.bodySmall)
    }
}

/** The state picker: a button naming the current state and a menu of all states. */
@Composable
private fun StatePicker(state: UiState, model: MainViewModel) {
    val sc = LocalScColors.current
    var open by remember { mutableStateOf(false) }
    // If mapCode is not in the state list, the button shows "-".
    val current = state.states.firstOrNull { it.code == state.mapCode }
    Box {
        OutlinedButton(
            onClick = { open = true },
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = sc.navy),
            border = BorderStroke(1.dp, sc.field),
        ) {
            Text(
                current?.let { "${it.code} - ${it.name}" } ?: "-",
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            for (s in state.states) {
                // The menu closes before changeMapState is called.
                DropdownMenuItem(text = { Text("${s.code} - ${s.name}") }, onClick = {
                    open = false
                    model.changeMapState(s.code)
                })
            }
        }
    }
}

/**
 * The state parameter is not used. The trailing hyphen keeps prefix matches on whole codes, so a
 * count for "X-1-" does not take in "X-12-".
 */
private fun prefixOf(map: StateMap, state: UiState): String = "${map.code}-"

/** Reported-PU count for one tile: demo numbers in demo mode, else the live feed. */
private fun reportedFor(tile: Tile, state: UiState, model: MainViewModel, inLga: Boolean, stateCode: String): Int {
    // Demo numbers depend on demoTick, so they change as the tick advances. A ward is keyed by its
    // key; a tile with an empty key falls back to its code.
    if (state.demo) return DemoCoverage.reported(tile.key.ifEmpty { tile.code }, tile.npu, state.demoTick)
    // Ward counts come from state.live by key, with 0 when the key is absent. LGA counts are
    // summed by the model under "state-lga-".
    return if (inLga) state.live[tile.key]?.reported ?: 0 else model.reportedIn("$stateCode-${tile.code}-")
}

/** Reported total across a whole state: the sum of its LGAs in demo mode, else the live count under the state's prefix. */
private fun reportedTotal(map: StateMap, state: UiState, model: MainViewModel): Int {
    // The demo total adds up each LGA's demo count keyed by its code. The live total uses the
    // state-wide prefix.
    if (state.demo) return map.lgas.sumOf { DemoCoverage.reported(it.code, it.npu, state.demoTick) }
    return model.reportedIn(prefixOf(map, state))
}

private fun headingNumbers(map: StateMap, state: UiState, model: MainViewModel, inLga: Boolean): Pair<Int, Int> {
    if (inLga) {
        // This branch returns 0 of 0 if no LGA code is set.
        val code = state.mapLgaCode ?: return 0 to 0
        val wards = map.wardsOf(code)
        val reported = if (state.demo) wards.sumOf { DemoCoverage.reported(it.key, it.npu, state.demoTick) }
        else model.reportedIn("${map.code}-$code-")
        // The LGA's own polling-unit count is preferred, and the sum of its wards is used only
        // when the LGA is not found.
        val npu = map.lga(code)?.npu ?: wards.sumOf { it.npu }
        return reported to npu
    }
    return reportedTotal(map, state, model) to totalPollingUnits(map, state)
}

/**
 * The state's puCount from the states list is preferred; if the state is not listed, the LGAs' npu
 * values are summed.
 */
private fun totalPollingUnits(map: StateMap, state: UiState): Int =
    state.states.firstOrNull { it.code == map.code }?.puCount ?: map.lgas.sumOf { it.npu }
