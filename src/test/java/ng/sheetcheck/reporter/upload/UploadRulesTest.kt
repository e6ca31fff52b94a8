/*
 * Runs each outbox sheet through SheetProcessor against an in-process HTTP server whose status and
 * body the test sets before each send, then checks the returned Step and the row left in the
 * store. A 200 with ok true marks the sheet sent and deletes its photo. A 503 or a refused
 * connection schedules a retry. A 403 and the other listed answers, including a 200 without ok
 * true, mark the sheet for fixing and keep the photo. The clock is fixed at 1000 ms, so retry
 * times can be checked exactly.
 */
package ng.sheetcheck.reporter.upload

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.SheetStatus
import ng.sheetcheck.reporter.data.SqliteOutboxStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SheetProcessor, UploadClient and the outbox store as UploadWorker joins them, against a local server. */
@RunWith(RobolectricTestRunner::class)
class UploadRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val store = SqliteOutboxStore(context)
    private var answer = 200 to ""
    /**
     * Port 0 lets the system pick a free port, which is read back from server.address when the
     * client URL is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/upload") { ex ->
            ex.requestBody.readBytes()
            val body = answer.second.toByteArray()
            // A length of -1 tells HttpServer there is no body; 0 would instead mean a chunked
            // body of unknown length.
            ex.sendResponseHeaders(answer.first, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    @After fun stop() = server.stop(0)

    private fun send(status: Int, body: String, photo: File = File(context.filesDir, "sheet.jpg")): Pair<Step, Sheet> {
        answer = status to body
        // A photo under a folder that does not exist is left unwritten, which the missing-photo
        // case relies on.
        if (photo.parentFile!!.exists()) photo.writeBytes(byteArrayOf(-1, -40, -1, -32))
        // Each sheet starts with attempts at 2, so one more failure makes attempt 3, whose delay
        // is 15 minutes.
        val id = store.insert(Sheet(clientId = UUID.randomUUID().toString(), puCode = "24-05-02-003", puName = "",
            photoPath = photo.path, status = SheetStatus.WAITING, attempts = 2))
        val processor = SheetProcessor(store, UploadClient("http://127.0.0.1:${server.address.port}/upload"), { File(it).delete() }) { 1_000L }
        return processor.process(id, "reporter-123") to store.get(id)!!
    }

    @Test
    fun answersEndSentWaitingOrNeedingAFix() {
        val photo = File(context.filesDir, "sheet.jpg")
        val (done, sent) = send(200, """{"ok":true,"message":"Received.","pu_code":"24-05-02-003"}""")
        assertEquals(Step.Done, done)
        assertEquals(SheetStatus.SENT to "", sent.status to sent.photoPath)
        assertFalse(photo.exists())

        val (later, waiting) = send(503, "")
        assertEquals(Step.RetryLater(3, 15 * 60_000L), later)
        assertEquals(SheetStatus.WAITING, waiting.status)
        assertEquals(1_000L + 15 * 60_000L, waiting.nextTryAt)

        val (refused, _) = send(403, """{"ok":false,"error":"access"}""")
        assertEquals(Step.NeedsFix("The access code is wrong.", accessRejected = true), refused)

        for ((status, body) in listOf(400 to """{"error":"code_format","message":"Bad code"}""", 404 to "", 413 to "",
            415 to "", 400 to "{}", 200 to """{"ok":false}""", 302 to "")) {
            val (step, sheet) = send(status, body)
            assertEquals("$status $body", SheetStatus.NEEDS_FIX, sheet.status)
            assertTrue(step is Step.NeedsFix && !step.accessRejected)
            assertTrue(photo.exists())
        }
    }

    @Test
    fun noConnectionWaitsAndAMissingPhotoNeedsAFix() {
        // With the server stopped the connection is refused, which counts as retryable just like a
        // 503.
        server.stop(0)
        val (later, waiting) = send(200, "")
        assertEquals(Step.RetryLater(3, 15 * 60_000L), later)
        assertEquals("No connection right now. It will try again.", waiting.message)

        val (step, sheet) = send(200, "", photo = File("/nowhere/sheet.jpg"))
        assertEquals(Step.NeedsFix("The photo is missing on this phone.", accessRejected = false), step)
        assertEquals(SheetStatus.NEEDS_FIX, sheet.status)
    }

    @Test
    fun backoffGrowsToHalfAnHourAndOnlyRetryableRetries() {
        // Indexed by attempt count: 0 and 1 wait one minute, 2 waits five, 3 waits fifteen, and 4
        // or more are capped at thirty.
        assertEquals(listOf(1L, 1L, 5L, 15L, 30L, 30L), listOf(0, 1, 2, 3, 4, 9).map { RetryPolicy.delayMillis(it) / 60_000 })
        assertTrue(RetryPolicy.isRetryable(UploadResult.Retryable("")))
        assertFalse(RetryPolicy.isRetryable(UploadResult.Fatal("")))
        assertFalse(RetryPolicy.isRetryable(UploadResult.NeedsFix("")))
    }
}
