package ng.sheetcheck.reporter.upload

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ng.sheetcheck.reporter.BuildConfig
import ng.sheetcheck.reporter.data.SecureCode
import ng.sheetcheck.reporter.data.SqliteOutboxStore

/**
 * Uploads one queued sheet. On a retryable failure it reschedules itself with the given
 * delay and returns success, so the sheet stays in the outbox.
 */
class UploadWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A missing key yields -1, so it falls into the guard below.
        val id = inputData.getLong(KEY_SHEET_ID, -1L)
        if (id <= 0) return Result.success() // malformed input — nothing to do, never crash
        // Without a stored access code nothing is processed and no retry is scheduled.
        val access = SecureCode.get(applicationContext) ?: return Result.success()

        val outbox = SqliteOutboxStore(applicationContext)
        val uploader = UploadClient(System.getProperty("sheetcheck.upload") ?: BuildConfig.UPLOAD_ENDPOINT)
        // Blank paths are skipped, and the result of delete is ignored.
        val delete = { path: String -> if (path.isNotEmpty()) File(path).delete(); Unit }
        val processor = SheetProcessor(outbox, uploader, delete)

        val step = withContext(Dispatchers.IO) {
            // Catch Throwable (errors such as OutOfMemoryError included) so any failure
            // becomes a clean reschedule instead of crashing the worker.
            try { processor.process(id, access) } catch (_: Throwable) { Step.RetryLater(1, RetryPolicy.delayMillis(1)) }
        }
        // If the sheet is no longer in the outbox, get returns null and nothing is rescheduled.
        when (step) {
            is Step.RetryLater -> {
                // Reschedule after the given delay — never drop the sheet.
                outbox.get(id)?.let { UploadScheduler.schedule(applicationContext, it, step.delayMs) }
            }
            is Step.Done -> { /* terminal: nothing more to do */ }
            is Step.NeedsFix -> {
                if (step.accessRejected) SecureCode.clear(applicationContext) // forget the rejected access code
            }
        }
        // Always success, so retries go through UploadScheduler rather than WorkManager's own
        // backoff.
        return Result.success()
    }

    companion object {
        const val KEY_SHEET_ID = "sheet_id"
    }
}
