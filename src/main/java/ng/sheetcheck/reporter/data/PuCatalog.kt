/*
 * Reads the polling-unit directory from gzipped JSON assets supplied by the opener, decodes them
 * as UTF-8 and walks them with the streaming MiniJson reader. The state list is parsed once and
 * kept; each state's detail is parsed on its first request and cached by code. Each state is
 * stored as three flat lists: every ward holds the index of its LGA in the LGA list, and every PU
 * holds the index of its ward in the ward list. locate splits a dashed code and follows these
 * indices from state to LGA to ward to PU.
 */
package ng.sheetcheck.reporter.data

import java.util.zip.GZIPInputStream

/**
 * The full polling-unit directory, read from gzipped assets and queried on-device.
 *
 * The state list and each parsed state are cached after the first read.
 */
class PuCatalog(private val opener: AssetOpener) {
    private var statesCache: List<StateInfo>? = null
    /**
     * Keyed by state code and read or written only inside the synchronized block in state().
     */
    private val stateCache = HashMap<String, StateDetail>()

    fun states(): List<StateInfo> = statesCache ?: parseStates().also { statesCache = it }

    fun state(code: String): StateDetail? =
        synchronized(stateCache) {
            // A failed parse, such as a missing asset or malformed JSON, gives null and is not
            // cached, so a later call for the same code tries the parse again.
            stateCache[code] ?: runCatching { parseState(code) }.getOrNull()?.also {
                stateCache[code] = it
            }
        }

    /**
     * A code such as "AB-01-02-003" splits into exactly four parts; any other count, including one
     * caused by an extra dash, gives null. Ward and PU codes are matched only under the LGA and
     * ward already found, so the same code under another parent is never picked.
     */
    fun locate(fullCode: String): Located? {
        val parts = fullCode.split("-")
        if (parts.size != 4) return null
        val s = state(parts[0]) ?: return null
        // indexOfFirst gives -1 when nothing matches, and takeIf turns that into null so the
        // lookup returns early.
        val lgaIdx = s.lgas.indexOfFirst { it.code == parts[1] }.takeIf { it >= 0 } ?: return null
        val wardIdx = s.wards.indexOfFirst { it.lgaIndex == lgaIdx && it.code == parts[2] }
            .takeIf { it >= 0 } ?: return null
        val pu = s.pus.firstOrNull { it.wardIndex == wardIdx && it.code == parts[3] } ?: return null
        return Located(s, s.lgas[lgaIdx], s.wards[wardIdx], pu)
    }

    private fun parseStates(): List<StateInfo> {
        val out = ArrayList<StateInfo>(37)
        val reader = MiniJson(textOf("states.jsonz"))
        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.nextName() == "states") {
                reader.beginArray()
                while (reader.hasNext()) {
                    reader.beginObject()
                    // A field missing from an entry keeps its empty or zero default, and keys not
                    // listed below are skipped.
                    var c = ""; var n = ""; var l = 0; var w = 0; var p = 0
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "c" -> c = reader.nextString()
                            "n" -> n = reader.nextString()
                            "lgas" -> l = reader.nextInt()
                            "wards" -> w = reader.nextInt()
                            "pus" -> p = reader.nextInt()
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Entries without a state code are dropped.
                    if (c.isNotEmpty()) out += StateInfo(c, n, l, w, p)
                }
                reader.endArray()
            } else reader.skipValue()
        }
        reader.endObject()
        return out
    }

    private fun parseState(code: String): StateDetail {
        val lgas = ArrayList<Lga>()
        val wards = ArrayList<Ward>()
        val pus = ArrayList<Pu>()
        val reader = MiniJson(textOf("pu/$code.jsonz"))
        reader.beginObject()
        var name = ""
        while (reader.hasNext()) {
            // The file's own "c" value is read and discarded, so the returned detail always
            // carries the requested code.
            when (reader.nextName()) {
                "n" -> name = reader.nextString()
                "c" -> reader.nextString()
                "l" -> {
                    reader.beginArray()
                    while (reader.hasNext()) parseLga(reader, lgas, wards, pus)
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return StateDetail(code, name, lgas, wards, pus)
    }

    /**
     * Appends to lists shared across every LGA of the state, so each new index is taken from the
     * current size of a list.
     */
    private fun parseLga(r: MiniJson, lgas: MutableList<Lga>, wards: MutableList<Ward>, pus: MutableList<Pu>) {
        var lgaCode = ""
        var lgaName = ""
        // Wards are collected first; the LGA is added only after its whole object is read.
        val wardPending = ArrayList<Pair<String, String>>()
        val wardPus = ArrayList<ArrayList<Pair<String, String>>>()
        r.beginObject()
        while (r.hasNext()) {
            when (r.nextName()) {
                "c" -> lgaCode = r.nextString()
                "n" -> lgaName = r.nextString()
                "w" -> {
                    r.beginArray()
                    while (r.hasNext()) {
                        var wc = ""; var wn = ""
                        val puEntries = ArrayList<Pair<String, String>>()
                        r.beginObject()
                        while (r.hasNext()) {
                            when (r.nextName()) {
                                "c" -> wc = r.nextString()
                                "n" -> wn = r.nextString()
                                "p" -> {
                                    r.beginArray()
                                    // Each PU is an array whose first two strings are read as code
                                    // and then name.
                                    while (r.hasNext()) { r.beginArray(); puEntries += r.nextString() to r.nextString(); r.endArray() }
                                    r.endArray()
                                }
                                else -> r.skipValue()
                            }
                        }
                        r.endObject()
                        wardPending += wc to wn
                        // wardPus grows in step with wardPending, so position i pairs a ward with
                        // its PUs.
                        wardPus += puEntries
                    }
                    r.endArray()
                }
                else -> r.skipValue()
            }
        }
        r.endObject()
        // If two LGAs are already parsed, lgaIdx is 2, and every ward added below stores 2.
        val lgaIdx = lgas.size
        lgas += Lga(lgaCode, lgaName)
        // Each ward's index is the size of the ward list just before it is added, and its PUs
        // store that index. With ten wards already present, the first ward here becomes 10 and its
        // PUs point to 10.
        wardPending.forEachIndexed { i, (wc, wn) ->
            val wardIdx = wards.size
            wards += Ward(lgaIdx, wc, wn)
            for ((pc, pn) in wardPus[i]) pus += Pu(wardIdx, pc, pn)
        }
    }

    private fun textOf(name: String): String {
        // The whole asset is decompressed into memory, and use closes both streams even when
        // reading fails.
        val raw = opener.open(name).use { input ->
            GZIPInputStream(input).use { it.readBytes() }
        }
        return String(raw, Charsets.UTF_8)
    }
}
