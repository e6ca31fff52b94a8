/*
 * Loads one outbox entry, marks it SENDING, makes a single upload attempt and writes the outcome
 * back to the store, returning a Step for the caller. Success deletes the photo and clears its
 * path and retry time. Access rejection, needs-fix and fatal results all store NEEDS_FIX.
 * Retryable results store WAITING with a higher attempt count and a next-try time from RetryPolicy
 * plus the injected clock.
 */
package ng.sheetcheck.reporter.upload

import java.io.IOException
import ng.sheetcheck.reporter.data.OutboxStore
import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.SheetStatus

/**
 * Drives one outbox entry through a single attempt and persists the resulting state.
 */
class SheetProcessor(
    private val store: OutboxStore,
    private val uploader: Uploader,
    private val deletePhoto: (String) -> Unit,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    @Throws(IOException::class)
    fun process(sheetId: Long, access: String): Step {
        // A missing entry returns Done without calling the uploader or writing anything.
        val sheet: Sheet = store.get(sheetId) ?: return Step.Done
        // If upload throws IOException, it propagates and the stored status stays SENDING.
        store.update(sheet.copy(status = SheetStatus.SENDING))
        return when (val r = uploader.upload(sheet, access)) {
            is UploadResult.Success -> {
                deletePhoto(sheet.photoPath) // photo no longer needed after a confirmed send
                // Copies from the sheet read before the SENDING write, so attempts keep their
                // stored value.
                store.update(sheet.copy(status = SheetStatus.SENT, photoPath = "", message = r.message, nextTryAt = 0L))
                Step.Done
            }
            is UploadResult.AccessRejected -> {
                store.update(sheet.copy(status = SheetStatus.NEEDS_FIX, message = r.message))
                // Only this branch sets accessRejected to true.
                Step.NeedsFix(r.message, accessRejected = true)
            }
            is UploadResult.NeedsFix -> {
                store.update(sheet.copy(status = SheetStatus.NEEDS_FIX, message = r.message))
                Step.NeedsFix(r.message, accessRejected = false)
            }
            is UploadResult.Fatal -> {
                // Final, no retry; the photo is kept.
                store.update(sheet.copy(status = SheetStatus.NEEDS_FIX, message = r.message))
                // Fatal yields the same Step as NeedsFix, so callers cannot tell the two apart.
                Step.NeedsFix(r.message, accessRejected = false)
            }
            is UploadResult.Retryable -> {
                // Counts Retryable failures only. Example: stored 2 → 3, delay 15 min,
                // nextTryAt = now + 900000.
                val attempts = sheet.attempts + 1
                val delay = RetryPolicy.delayMillis(attempts)
                store.update(
                    sheet.copy(
                        status = SheetStatus.WAITING,
                        message = r.message,
                        attempts = attempts,
                        nextTryAt = clock() + delay,
                    ),
                )
                Step.RetryLater(attempts, delay)
            }
        }
    }
}
