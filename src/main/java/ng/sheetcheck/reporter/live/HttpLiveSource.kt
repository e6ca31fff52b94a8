/*
 * Fetches the live per-ward counts over HTTP and parses the JSON body with MiniJson into a map
 * from ward key to LiveWard.
 */
package ng.sheetcheck.reporter.live

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import ng.sheetcheck.reporter.data.MiniJson

/**
 * Reads the intake server's live feed, {"SS-LL-WW": {"reported": n}, ...}. Any failure throws, so
 * the caller can mark the map stale.
 */
class HttpLiveSource(private val url: String) : LiveSource {

    /**
     * Each ward object contributes only its "reported" field and skips the rest, so a ward without
     * that field gets 0. A key that appears twice keeps its last value.
     */
    override fun fetch(): Map<String, LiveWard> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            // Reading responseCode sends the request, and any answer other than 200 throws before
            // the body is read.
            if (connection.responseCode != 200) throw IOException("live feed answered ${connection.responseCode}")
            // The whole body is read into one string before parsing starts, and use closes the
            // stream.
            val reader = MiniJson(connection.inputStream.bufferedReader().use { it.readText() })
            val out = HashMap<String, LiveWard>()
            reader.beginObject()
            while (reader.hasNext()) {
                val key = reader.nextName()
                var reported = 0
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == "reported") reported = reader.nextInt() else reader.skipValue()
                }
                reader.endObject()
                out[key] = LiveWard(reported)
            }
            reader.endObject()
            return out
        } finally {
            // disconnect runs after a successful parse and after any throw, parse errors included.
            connection.disconnect()
        }
    }
}
