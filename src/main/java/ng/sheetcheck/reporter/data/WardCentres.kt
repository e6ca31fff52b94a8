package ng.sheetcheck.reporter.data

import android.content.Context
import org.json.JSONObject

/**
 * Ward centroids from assets/ward-centroids.json ({code: {lat,lon}}),
 * keyed by code with '/' replaced by '-'. Nearest-centroid is a guide only.
 */
class WardCentres(context: Context) {

    /** Loaded on first use. A missing or ill-formed asset leaves the table
     *  empty, or holding what was read before the failure. */
    private val centres: Map<String, Pair<Double, Double>> by lazy {
        val map = HashMap<String, Pair<Double, Double>>()
        // Any read or parse error is swallowed here, so the lazy value always completes.
        runCatching {
            val text = context.assets.open("ward-centroids.json").bufferedReader().use { it.readText() }
            val root = JSONObject(text)
            for (code in root.keys()) {
                val entry = root.optJSONObject(code) ?: continue
                val lat = entry.optDouble("lat", Double.NaN)
                val lon = entry.optDouble("lon", Double.NaN)
                // Entries missing either coordinate are skipped rather than stored as NaN.
                if (!lat.isNaN() && !lon.isNaN()) {
                    map[code.replace('/', '-')] = lat to lon
                }
            }
        }
        map
    }

    val size: Int get() = centres.size

    /**
     * Returns null when the table is empty.
     */
    fun nearest(lat: Double, lon: Double): String? {
        var best: String? = null
        var bestD = Double.MAX_VALUE
        for ((code, xy) in centres) {
            val d = distanceKm(lat, lon, xy.first, xy.second)
            // Strict less-than keeps the first code at an equal distance, in HashMap iteration
            // order.
            if (d < bestD) { bestD = d; best = code }
        }
        return best
    }
}
