/*
 * Loads one state's map from a gzipped JSON asset, decompresses it fully into memory, then walks
 * it with MiniJson into a StateMap. map reads the top-level object and hands the "lgas" and
 * "wards" arrays to readTiles, which appends one Tile per object. Each string in the "x" array
 * becomes one entry of rings through SvgPath. Unknown fields are skipped at both levels, so extra
 * fields in an asset don't stop loading.
 */
package ng.sheetcheck.reporter.map

import java.util.zip.GZIPInputStream
import ng.sheetcheck.reporter.data.AssetOpener
import ng.sheetcheck.reporter.data.MiniJson

/**
 * State maps from the gzipped assets map/<code>.jsonz:
 * {"n", "w", "h", "lgas": [tile], "wards": [tile], "x": [path]}, a tile being
 * {"k": key, "c": LGA code, "p": polling units, "a": approx, "d": SVG path}.
 */
class MapCatalog(private val opener: AssetOpener) {

    /** Throws on a missing or malformed asset. */
    fun map(code: String): StateMap {
        // The whole decompressed asset is held in memory before parsing, and use closes the asset
        // stream even if decompression throws.
        val text = opener.open("map/$code.jsonz").use { GZIPInputStream(it).readBytes() }
        val reader = MiniJson(String(text, Charsets.UTF_8))
        // Fields absent from the asset keep these defaults: an empty name, zero size and empty
        // lists.
        var name = ""
        var width = 0f
        var height = 0f
        val lgas = ArrayList<Tile>()
        val wards = ArrayList<Tile>()
        val unmatched = ArrayList<List<FloatArray>>()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "n" -> name = reader.nextString()
                "w" -> width = reader.nextInt().toFloat()
                "h" -> height = reader.nextInt().toFloat()
                "lgas" -> readTiles(reader, lgas)
                "wards" -> readTiles(reader, wards)
                "x" -> {
                    reader.beginArray()
                    // Each path string becomes one entry of the list, holding all the rings
                    // SvgPath found in it.
                    while (reader.hasNext()) unmatched += SvgPath.rings(reader.nextString())
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return StateMap(code, name, width, height, lgas, wards, unmatched)
    }

    private fun readTiles(r: MiniJson, out: MutableList<Tile>) {
        r.beginArray()
        while (r.hasNext()) {
            // Each tile starts from these defaults, so a missing field gives an empty key or code,
            // 0 units, not approximate and no rings.
            var key = ""; var code = ""; var npu = 0; var approx = false
            var rings = emptyList<FloatArray>()
            r.beginObject()
            while (r.hasNext()) {
                when (r.nextName()) {
                    "k" -> key = r.nextString()
                    "c" -> code = r.nextString()
                    "p" -> npu = r.nextInt()
                    "a" -> { approx = r.peek() == 't'; r.skipValue() }
                    "d" -> rings = SvgPath.rings(r.nextString())
                    else -> r.skipValue()
                }
            }
            r.endObject()
            out += Tile(key, code, npu, approx, rings)
        }
        r.endArray()
    }
}
