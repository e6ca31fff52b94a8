/*
 * Holds the whole screen state of the reporting app in one StateFlow and changes it in response to
 * UI calls. On creation it restores the saved theme, then loads the catalog's states, the SQLite
 * outbox and whether a code is stored. Picking a state, LGA, ward and unit, or typing a code,
 * yields a full unit code in puCode. openCamera and queuePhoto do nothing until that code exists.
 * The map screen loads a per-state map with its detail and either live or demo counters. Disk and
 * network work runs on Dispatchers.IO inside viewModelScope, and every result is merged through
 * _state.update so each change copies the latest state.
 */
package ng.sheetcheck.reporter

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ng.sheetcheck.reporter.data.CodeParser
import ng.sheetcheck.reporter.data.PhoneLocation
import ng.sheetcheck.reporter.data.Pu
import ng.sheetcheck.reporter.data.PuCatalog
import ng.sheetcheck.reporter.data.SecureCode
import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.SheetStatus
import ng.sheetcheck.reporter.data.SqliteOutboxStore
import ng.sheetcheck.reporter.data.UploadDetails
import ng.sheetcheck.reporter.live.HttpLiveSource
import ng.sheetcheck.reporter.live.LiveSource
import ng.sheetcheck.reporter.map.MapCatalog
import ng.sheetcheck.reporter.upload.UploadScheduler

class MainViewModel(app: Application) : AndroidViewModel(app) {

    private val catalog = PuCatalog { name -> app.assets.open(name) }
    private val mapCatalog = MapCatalog { name -> app.assets.open(name) }
    /**
     * The live endpoint is taken from the system property "sheetcheck.live" when it is set,
     * otherwise from BuildConfig.LIVE_URL.
     */
    private val liveSource: LiveSource = HttpLiveSource(System.getProperty("sheetcheck.live") ?: BuildConfig.LIVE_URL)
    private val store = SqliteOutboxStore(app)
    /**
     * Only the "theme" key is used: "dark", "light", or absent to follow the system.
     */
    private val uiPrefs = app.getSharedPreferences("sheetcheck_ui", Context.MODE_PRIVATE)

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        // Any stored value other than "dark" or "light", including none, leaves the UiState
        // default themeMode in place.
        val mode = when (uiPrefs.getString("theme", null)) {
            "dark" -> ThemeMode.DARK; "light" -> ThemeMode.LIGHT; else -> null
        }
        mode?.let { m -> _state.update { it.copy(themeMode = m) } }
        // Runs at construction so the first screen gets its lists; initialized turns true only
        // when that background load finishes.
        refresh()
    }

    /**
     * Flip the theme to the opposite of what is on screen, and remember the
     * choice.
     */
    fun toggleTheme(currentlyDark: Boolean) {
        val next = if (currentlyDark) ThemeMode.LIGHT else ThemeMode.DARK
        // The choice is written before the state changes, so the next init restores the same mode.
        uiPrefs.edit().putString("theme", if (next == ThemeMode.DARK) "dark" else "light").apply()
        _state.update { it.copy(themeMode = next) }
    }

    /** Follow the system again. */
    fun followSystemTheme() {
        // With the key gone, the next init keeps the default themeMode instead of forcing light or
        // dark.
        uiPrefs.edit().remove("theme").apply()
        _state.update { it.copy(themeMode = ThemeMode.SYSTEM) }
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            // Each load fails soft: a catalog or store error gives an empty list or 0 bytes rather
            // than ending the coroutine.
            val states = runCatching { catalog.states() }.getOrDefault(emptyList())
            val outbox = runCatching { store.all() }.getOrDefault(emptyList())
            val bytes = runCatching { store.unsentPhotoBytes() }.getOrDefault(0L)
            val hasCode = SecureCode.get(getApplication()) != null
            _state.update {
                it.copy(
                    initialized = true, states = states, outbox = outbox,
                    storageBytes = bytes, hasCode = hasCode,
                )
            }
        }
    }

    fun refreshOutbox() {
        viewModelScope.launch(Dispatchers.IO) {
            val outbox = runCatching { store.all() }.getOrDefault(emptyList())
            val bytes = runCatching { store.unsentPhotoBytes() }.getOrDefault(0L)
            // The notice is replaced only on a true-to-false change of hasCode; otherwise any
            // earlier notice is kept.
            val hasCode = SecureCode.get(getApplication()) != null
            // A code that went missing since the last look was refused by the intake server.
            _state.update { it.copy(outbox = outbox, storageBytes = bytes, hasCode = hasCode, notice = if (it.hasCode && !hasCode) Notice.CODE_WRONG else it.notice) }
        }
    }

    fun saveCode(code: String) {
        val clean = code.trim()
        // A blank or whitespace-only code is ignored without touching the state.
        if (clean.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            SecureCode.set(getApplication(), clean)
            // Saving also clears any pending notice, such as the wrong-code one set by
            // refreshOutbox.
            _state.update { it.copy(hasCode = true, notice = null) }
        }
    }

    fun clearCode() {
        viewModelScope.launch(Dispatchers.IO) {
            SecureCode.clear(getApplication())
            _state.update { it.copy(hasCode = false) }
        }
    }

    fun consumeNotice() = _state.update { it.copy(notice = null) }

    fun go(screen: Screen) = _state.update { it.copy(screen = screen) }

    fun openCamera() {
        val s = _state.value
        // Without a chosen unit code the camera never opens, since queuePhoto would have no code
        // to file the photo under.
        if (s.puCode == null) return
        // Refuse before the camera opens when unsent photos already fill the limit.
        if (s.storageBytes > STORAGE_LIMIT) {
            _state.update { it.copy(notice = Notice.STORAGE_FULL) }
            return
        }
        _state.update { it.copy(screen = Screen.CAMERA) }
    }

    fun openMap() {
        val s = _state.value
        // Fallback order is the map's current state, then the cascade's state, then the first
        // catalog state, then "01"; with no map yet and stateCode "25", the map opens on "25".
        val code = s.mapCode ?: s.stateCode ?: s.states.firstOrNull()?.code ?: "01"
        _state.update { it.copy(screen = Screen.MAP, mapCode = code) }
        // Load only when no map is there yet or it belongs to another state.
        if (s.mapData == null || s.mapCode != code) loadMap(code)
        refreshLive()
    }

    fun changeMapState(code: String) {
        // A new state drops the old map, its detail and any opened LGA.
        _state.update {
            it.copy(
                mapCode = code, mapData = null, mapDetail = null,
                mapLevel = MapLevel.STATE, mapLgaCode = null,
            )
        }
        // Always reloads, even for the same code, because mapData was just cleared.
        loadMap(code)
    }

    /** Drill into one LGA on the map. */
    fun openLga(code: String) {
        _state.update { it.copy(mapLevel = MapLevel.LGA, mapLgaCode = code) }
    }

    fun mapBack() = _state.update { it.copy(mapLevel = MapLevel.STATE, mapLgaCode = null) }

    private fun loadMap(code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Map and detail are fetched independently; if one fails it becomes null while the
            // other still lands.
            val map = runCatching { mapCatalog.map(code) }.getOrNull()
            val detail = runCatching { catalog.state(code) }.getOrNull()
            _state.update { it.copy(mapData = map, mapDetail = detail) }
        }
    }

    /** Fetch the live counters, or advance the demo counters in demo mode. */
    fun refreshLive() {
        // In demo mode no coroutine is started and the live map is left as it is.
        if (_state.value.demo) {
            // Demo counters move without the network.
            _state.update { it.copy(liveAt = System.currentTimeMillis(), liveError = false, demoTick = it.demoTick + 1) }
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { liveSource.fetch() }
                .onSuccess { live -> _state.update { it.copy(live = live, liveAt = System.currentTimeMillis(), liveError = false) } }
                .onFailure { _state.update { it.copy(liveAt = System.currentTimeMillis(), liveError = true) } }
        }
    }

    /** Turn demo mode on or off. */
    fun setDemo(on: Boolean) = _state.update {
        // Turning demo on starts demoTick at 6 and turning it off resets it to 0; each demo
        // refreshLive adds one.
        it.copy(liveAt = System.currentTimeMillis(), demo = on,
            demoTick = if (on) 6 else 0)
    }

    /** A LGA's name, from the detail when we have it, from the code when we don't. */
    fun mapLgaName(code: String): String =
        _state.value.mapDetail?.lgas?.firstOrNull { it.code == code }?.name ?: code

    fun mapWardName(key: String): String? {
        // "25-03-07" splits into three parts; anything else, such as a four-part unit code,
        // returns null.
        val parts = key.split("-")             // "stateCode-lgaCode-wardCode"
        if (parts.size != 3) return null
        val detail = _state.value.mapDetail ?: return null
        // Wards point to their LGA by position in lgas rather than by code, so the LGA code is
        // turned into its index first.
        val lgaIndex = detail.lgas.indexOfFirst { it.code == parts[1] }.takeIf { it >= 0 } ?: return null
        return detail.wards.firstOrNull { it.lgaIndex == lgaIndex && it.code == parts[2] }?.name
    }

    /** Sum of the reported counts of all live keys starting with [prefix]. */
    fun reportedIn(prefix: String): Int =
        _state.value.live.entries.filter { it.key.startsWith(prefix) }.sumOf { it.value.reported }

    fun selectState(code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // A catalog failure leaves detail null, but stateCode is still set and the lower picks
            // and typed error are cleared.
            val detail = runCatching { catalog.state(code) }.getOrNull()
            _state.update {
                it.copy(
                    stateCode = code, detail = detail, lgaIndex = null, wardIndex = null,
                    puCode = null, puName = "", typedError = null, unknownCode = false,
                )
            }
        }
    }

    fun selectLga(index: Int) = _state.update {
        // Unlike selectState, typedError is left untouched here.
        it.copy(lgaIndex = index, wardIndex = null, puCode = null, puName = "", unknownCode = false)
    }

    fun selectWard(index: Int) = _state.update {
        it.copy(wardIndex = index, puCode = null, puName = "", unknownCode = false)
    }

    fun selectPu(pu: Pu) = _state.update { s ->
        val detail = s.detail ?: return@update s
        // Any missing pick or out-of-range index returns the state unchanged, so a unit can only
        // be chosen after a state, LGA and ward.
        val lgaIndex = s.lgaIndex ?: return@update s
        val wardIndex = s.wardIndex ?: return@update s
        val lga = detail.lgas.getOrNull(lgaIndex) ?: return@update s
        val ward = detail.wards.getOrNull(wardIndex) ?: return@update s
        // Full code: state-lga-ward-unit.
        val fullCode = "${detail.code}-${lga.code}-${ward.code}-${pu.code}"
        s.copy(
            puCode = fullCode,
            puName = pu.name,
            typedCode = fullCode,
            unknownCode = false,
        )
    }

    fun onTypedCodeChange(text: String) = _state.update { it.copy(typedCode = text, typedError = null) }

    fun findTypedCode() {
        // A null from normalize marks the text as unparseable; typedError becomes "bad" and no
        // lookup runs.
        val code = CodeParser.normalize(_state.value.typedCode)
        if (code == null) {
            _state.update { it.copy(typedError = "bad") }
            return
        }
        // Resolves against the same local catalog that drives the cascade.
        viewModelScope.launch(Dispatchers.IO) {
            val located = runCatching { catalog.locate(code) }.getOrNull()
            if (located != null) {
                // The indices are recomputed so the cascade shows the located unit; the ward must
                // match both the LGA's position and its own code, as in mapWardName.
                val lgaIndex = located.state.lgas.indexOfFirst { it.code == located.lga.code }
                val wardIndex = located.state.wards.indexOfFirst { it.lgaIndex == lgaIndex && it.code == located.ward.code }
                _state.update { it.copy(stateCode = located.state.code, detail = located.state, lgaIndex = lgaIndex, wardIndex = wardIndex, puCode = code, puName = located.pu.name, typedCode = code, typedError = null, unknownCode = false) }
            } else {
                // Not in the local list: keep the code and say so.
                _state.update { it.copy(puCode = code, puName = "", typedCode = code, typedError = null, unknownCode = true, notice = Notice.NOT_IN_LIST) }
            }
        }
    }

    fun setElection(code: String) = _state.update { it.copy(election = code) }

    /** A photo was just taken at [file]. Queue it — never upload synchronously. */
    fun queuePhoto(file: File) {
        // The snapshot is taken before the IO work, so puName and election are those current when
        // the photo was queued.
        val s = _state.value
        val puCode = s.puCode ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // The fix may be null; lat, lon and accuracy then stay null too.
            val fix = PhoneLocation.last(getApplication())
            val sheet = Sheet(
                clientId = UUID.randomUUID().toString(),
                puCode = puCode,
                puName = s.puName,
                photoPath = file.absolutePath,
                status = SheetStatus.WAITING,
                election = s.election,
                lat = fix?.lat,
                lon = fix?.lon,
                accuracy = fix?.accuracy,
                // Carry the location fix and the time the photo was taken.
                meta = UploadDetails.of(fix, file.lastModified()),
            )
            val id = store.insert(sheet)
            // The row is read back so the scheduler gets it as stored; if that read returns null,
            // the in-memory sheet with its new id is scheduled instead.
            val persisted = store.get(id) ?: sheet.copy(id = id)
            UploadScheduler.schedule(getApplication(), persisted)
            _state.update {
                it.copy(
                    screen = Screen.OUTBOX, outbox = store.all(),
                    notice = Notice.QUEUED, storageBytes = store.unsentPhotoBytes(),
                )
            }
        }
    }

    fun retry(sheet: Sheet) {
        viewModelScope.launch(Dispatchers.IO) {
            // Back to waiting, due at once; only a sheet that needed fixing is rewritten.
            val retried = sheet.copy(
                status = SheetStatus.WAITING,
                nextTryAt = 0L,
            )
            // Sheets in other statuses are scheduled from the retried copy without rewriting their
            // stored row.
            if (sheet.status == SheetStatus.NEEDS_FIX) store.update(retried)
            UploadScheduler.schedule(getApplication(), retried, 0L)
            _state.update { it.copy(outbox = store.all()) }
        }
    }

    fun delete(sheet: Sheet) {
        viewModelScope.launch(Dispatchers.IO) {
            // An empty photoPath skips the file step, and the row is removed either way.
            if (sheet.photoPath.isNotEmpty()) File(sheet.photoPath).delete()
            store.delete(sheet.id)
            _state.update { it.copy(outbox = store.all(), storageBytes = store.unsentPhotoBytes()) }
        }
    }

    fun clearSent() {
        viewModelScope.launch(Dispatchers.IO) {
            store.clearSent()
            _state.update { it.copy(outbox = store.all()) }
        }
    }

    companion object {
        /**
         * 200 × 1024 × 1024 = 209,715,200 bytes; openCamera compares with a strict greater-than,
         * so a total exactly at the limit still opens the camera.
         */
        const val STORAGE_LIMIT = 200L * 1024 * 1024
    }
}
