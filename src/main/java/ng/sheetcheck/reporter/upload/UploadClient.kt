package ng.sheetcheck.reporter.upload

import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.UploadDetails
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.UUID

/**
 * POSTs one sheet to the backend as a multipart form and classifies every
 * outcome into a single [UploadResult] the worker can act on.
 *
 * Split out behind the [Uploader] interface so the worker can be tested with a
 * fake transport.
 */
class UploadClient(private val endpoint: String) : Uploader {

    override fun upload(sheet: Sheet, access: String): UploadResult {
        val photo = File(sheet.photoPath)
        if (!photo.exists()) {
            // Nothing we can do; retrying will not bring the file back.
            return UploadResult.Fatal("The photo is missing on this phone.")
        }

        // The boundary is random per upload so it is unlikely to occur inside the photo bytes or
        // any text value.
        val boundary = "----sheetcheck" +
            UUID.randomUUID().toString().replace("-", "")

        // Text parts. `client_id` identifies this upload to the server.
        val parts = mutableListOf(
            "code" to sheet.puCode,
            "election" to sheet.election,
            "captured_at" to sheet.capturedAt.toString(),
            "access" to access,
            "client_id" to sheet.clientId,
        )
        // When the details were typed, send them with the upload.
        sheet.meta?.let { parts.add("meta" to UploadDetails.sentAt(it, System.currentTimeMillis())) }
        // Capture location is optional. Attach it as a group or not at all.
        val lat = sheet.lat
        val lon = sheet.lon
        // Lat and lon are sent only as a pair, and accuracy only together with them.
        if (lat != null && lon != null) {
            parts.add("lat" to lat.toString())
            parts.add("lon" to lon.toString())
            sheet.accuracy?.let { parts.add("accuracy" to it.toString()) }
        }

        // Encode text parts as UTF-8 so any non-ascii value survives.
        val textPrefix = StringBuilder()
        for ((name, value) in parts) {
            textPrefix.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name)
                .append("\"\r\n\r\n")
                .append(value).append("\r\n")
        }

        val photoHeader = StringBuilder()
            .append("--").append(boundary).append("\r\n")
            .append(
                "Content-Disposition: form-data; name=\"photo\"; " +
                    "filename=\"sheet.jpg\"\r\n"
            )
            .append("Content-Type: image/jpeg\r\n\r\n")
            .toString()

        // The leading CRLF ends the photo part before the closing boundary.
        val trailer = "\r\n--$boundary--\r\n"

        // Lengths are counted in encoded bytes, not characters, because a non-ascii value takes
        // more than one byte.
        val headerBytes = textPrefix.toString().toByteArray(Charsets.UTF_8)
        val photoHeaderBytes = photoHeader.toByteArray(Charsets.UTF_8)
        val trailerBytes = trailer.toByteArray(Charsets.UTF_8)
        val photoBytes = photo.readBytes()
        // This must equal exactly the bytes written below, in the same order; for example, 300
        // header bytes + 100 photo header bytes + 50,000 photo bytes + 40 trailer bytes gives
        // 50,440.
        val total = headerBytes.size.toLong() + photoHeaderBytes.size +
            photoBytes.size + trailerBytes.size

        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 20_000
                readTimeout = 120_000
                setRequestProperty(
                    "Content-Type", "multipart/form-data; boundary=$boundary"
                )
                setRequestProperty("Accept", "application/json")
                // Fixed-length mode streams the body without buffering a second copy. If the
                // length written differs from total, the write fails with an IOException and the
                // upload is retried.
                setFixedLengthStreamingMode(total)
            }
            connection.outputStream.use { out ->
                out.write(headerBytes)
                out.write(photoHeaderBytes)
                out.write(photoBytes)
                out.write(trailerBytes)
                out.flush()
            }

            val status = connection.responseCode
            // A non-2xx body is only readable from errorStream, because inputStream throws for
            // error statuses.
            val body = if (status in 200..299) {
                val stream = connection.inputStream
                stream?.bufferedReader()?.use { it.readText() } ?: ""
            } else {
                val stream = connection.errorStream
                stream?.bufferedReader()?.use { it.readText() } ?: ""
            }
            map(status, body)
        } catch (e: SocketTimeoutException) {
            UploadResult.Retryable("The server did not answer. It will try again.")
        } catch (e: IOException) {
            // No connection, DNS, TLS, reset - all worth retrying later.
            UploadResult.Retryable("No connection right now. It will try again.")
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Turns an HTTP status + JSON body into an [UploadResult]. The fields are
     * read through [FlatJson].
     */
    private fun map(status: Int, body: String): UploadResult {
        val ok = FlatJson.bool(body, "ok")
        val message = FlatJson.string(body, "message").orEmpty()
        val error = FlatJson.string(body, "error")

        return when {
            // Only an exact 200 with ok true counts as success. A 200 without it falls through to
            // Fatal.
            status == 200 && ok == true ->
                UploadResult.Success(
                    message = message,
                    puCode = FlatJson.string(body, "pu_code").orEmpty(),
                    puName = FlatJson.string(body, "pu_name").orEmpty(),
                )

            // Stop rather than retry - a wrong code will not retry itself.
            status == 403 || error == "access" ->
                UploadResult.AccessRejected(
                    message.ifEmpty { "The access code is wrong." }
                )

            // Problems with the sheet itself: a human has to fix something.
            status == 400 && error == "code_format" ->
                UploadResult.NeedsFix(message)
            status == 404 ->
                UploadResult.NeedsFix(message)
            // Too large to ever send.
            status == 413 ->
                UploadResult.NeedsFix(message)
            // Unsupported media type.
            status == 415 ->
                UploadResult.NeedsFix(message)

            // This generic 400 must stay below the code_format case, or that case never matches.
            status == 400 ->
                UploadResult.Fatal(message)

            // Server/transient problems are worth retrying automatically.
            status >= 500 ->
                UploadResult.Retryable(
                    message.ifEmpty { "The server had a problem. It will try again." }
                )

            // Anything else unexpected is treated as a dead end.
            else ->
                UploadResult.Fatal(
                    message.ifEmpty { "The server refused this sheet." }
                )
        }
    }
}
