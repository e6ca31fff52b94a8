// Stand-in for the intake server, on 127.0.0.1: takes the multipart upload UploadClient sends,
// checks it and answers as UploadClient expects, and serves the live feed HttpLiveSource reads,
// counted from the sheets it accepted.
package ng.sheetcheck.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class IntakeServer(private val accessCodes: Set<String>, private val maxPhotoBytes: Int = 8 * 1024 * 1024) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** Accepted sheets: client_id to polling-unit code. */
    val accepted: MutableMap<String, String> = LinkedHashMap()

    val uploadUrl get() = "http://127.0.0.1:${server.address.port}/upload"
    val liveUrl get() = "http://127.0.0.1:${server.address.port}/live.json"

    fun start(): IntakeServer {
        server.createContext("/upload") { ex -> ex.use { upload(it) } }
        server.createContext("/live.json") { ex -> ex.use { answer(it, 200, live()) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun upload(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (ex.requestMethod != "POST" || boundary.isNullOrEmpty()) return answer(ex, 400, """{"ok":false,"message":"Not a multipart upload."}""")
        val parts = parts(ex.requestBody.readBytes(), boundary)
        val code = parts["code"]?.toString(Charsets.UTF_8).orEmpty()
        val photo = parts["photo"] ?: ByteArray(0)
        val (status, body) = when {
            parts["access"]?.toString(Charsets.UTF_8) !in accessCodes -> 403 to """{"ok":false,"error":"access","message":"The access code is wrong."}"""
            !CODE.matches(code) -> 400 to """{"ok":false,"error":"code_format","message":"The polling-unit code is malformed."}"""
            photo.size > maxPhotoBytes -> 413 to """{"ok":false,"message":"The photo is too large."}"""
            photo.size < 3 || photo[0] != 0xFF.toByte() || photo[1] != 0xD8.toByte() || photo[2] != 0xFF.toByte() ->
                415 to """{"ok":false,"message":"The photo is not a JPEG."}"""
            else -> {
                synchronized(accepted) { accepted[parts["client_id"]?.toString(Charsets.UTF_8).orEmpty()] = code }
                200 to """{"ok":true,"message":"Received.","pu_code":"$code"}"""
            }
        }
        answer(ex, status, body)
    }

    /** {"SS-LL-WW": {"reported": units with an accepted sheet}}. */
    private fun live(): String = synchronized(accepted) {
        accepted.values.toSet().groupingBy { it.substringBeforeLast('-') }.eachCount()
            .entries.joinToString(",", "{", "}") { "\"${it.key}\":{\"reported\":${it.value}}" }
    }

    private fun answer(ex: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        private val CODE = Regex("\\d{2}-\\d{2}-\\d{2}-\\d{3}")

        /** The parts of a multipart/form-data body by name. */
        fun parts(body: ByteArray, boundary: String): Map<String, ByteArray> {
            val text = String(body, Charsets.ISO_8859_1) // one char a byte, so offsets are byte offsets
            return text.split("--$boundary").mapNotNull { part ->
                val head = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
                val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, head))?.groupValues?.get(1) ?: return@mapNotNull null
                name to part.substring(head + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            }.toMap()
        }
    }
}
