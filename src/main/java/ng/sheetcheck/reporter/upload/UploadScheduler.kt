package ng.sheetcheck.reporter.upload

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import ng.sheetcheck.reporter.data.Sheet
import java.util.concurrent.TimeUnit

/**
 * Enqueues background uploads. Kept separate from [UploadWorker] so callers
 * never touch androidx.work types directly.
 */
object UploadScheduler {

    private const val UNIQUE_PREFIX = "upload-"

    /**
     * Schedule (or re-schedule) upload of [sheet].
     *
     * The work requires a connected network, so nothing is attempted while
     * offline. [delayMs] delays the first attempt; negative values count as 0.
     *
     * Uniqueness is keyed on the sheet's [Sheet.clientId]. With REPLACE,
     * re-scheduling while work is already pending replaces the pending work.
     */
    fun schedule(context: Context, sheet: Sheet, delayMs: Long = 0L) {
        // Only the id is passed, so the worker loads the sheet itself when it runs.
        val input: Data = workDataOf(UploadWorker.KEY_SHEET_ID to sheet.id)
        val request = OneTimeWorkRequestBuilder<UploadWorker>()
            .setInputData(input)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInitialDelay(delayMs.coerceAtLeast(0L), TimeUnit.MILLISECONDS)
            .build()

        // The work name is keyed on clientId, not id. REPLACE cancels any existing work under that
        // name and starts over with the new delay.
        WorkManager.getInstance(context).enqueueUniqueWork(
            UNIQUE_PREFIX + sheet.clientId,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }
}
