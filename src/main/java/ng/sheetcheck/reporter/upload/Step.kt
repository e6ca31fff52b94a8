package ng.sheetcheck.reporter.upload

/** Outcome of [SheetProcessor.process]. */
sealed class Step {
    /** Nothing more to do (sent, or the entry no longer exists). */
    data object Done : Step()

    /** Transient failure; persisted with the next attempt time. */
    data class RetryLater(val attempts: Int, val delayMs: Long) : Step()

    /** Needs-fix failure; persisted. */
    data class NeedsFix(val message: String, val accessRejected: Boolean) : Step()
}
