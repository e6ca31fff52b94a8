/*
 * Gathers all screen state into one value: selected state, index and code choices, typed code and
 * its error, outbox sheets, notice, stored byte count, map view and drill level, live ward data
 * with its time and error flag, demo ticking, theme and election.
 */
package ng.sheetcheck.reporter

import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.StateDetail
import ng.sheetcheck.reporter.data.StateInfo
import ng.sheetcheck.reporter.live.LiveWard
import ng.sheetcheck.reporter.map.StateMap

/**
 * Every property is a val with a default, so UiState() is the starting state: not initialized,
 * screen POLLING, nothing chosen, election "PRES". A change means building a new instance with the
 * generated copy().
 */
data class UiState(
    val initialized: Boolean = false,
    val hasCode: Boolean = false,
    val screen: Screen = Screen.POLLING,
    val states: List<StateInfo> = emptyList(),
    val stateCode: String? = null,
    val detail: StateDetail? = null,
    val lgaIndex: Int? = null,
    val wardIndex: Int? = null,
    val puCode: String? = null,
    val puName: String = "",
    val typedCode: String = "",
    val typedError: String? = null,
    val unknownCode: Boolean = false,
    val outbox: List<Sheet> = emptyList(),
    val notice: Notice? = null,
    val storageBytes: Long = 0L,
    val mapCode: String? = null,
    val mapData: StateMap? = null,
    val mapDetail: StateDetail? = null,
    val mapLevel: MapLevel = MapLevel.STATE,
    val mapLgaCode: String? = null,
    val live: Map<String, LiveWard> = emptyMap(),
    val liveAt: Long = 0L,
    val liveError: Boolean = false,
    val demo: Boolean = false,
    val demoTick: Int = 0,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val election: String = "PRES",
)
