package ng.sheetcheck.reporter.upload

/**
 * Only [UploadResult.Retryable] results feed the retry schedule. Everything else
 * (success, or any handled failure) is a final state and never retried.
 */
object RetryPolicy {
    private val MINUTES = longArrayOf(1, 5, 15, 30)

    /**
     * Backoff delay before the given retry attempt (the first retry is described as attempt 1).
     * 1 min, 5 min, 15 min, then a steady 30 min for every later attempt.
     */
    fun delayMillis(failures: Int): Long {
        // Values below 1 act as 1. Example: 1 → 1 min, 3 → 15 min, 7 → capped at 30 min.
        val idx = (failures.coerceAtLeast(1) - 1).coerceAtMost(MINUTES.lastIndex)
        return MINUTES[idx] * 60_000L
    }

    fun isRetryable(result: UploadResult): Boolean = result is UploadResult.Retryable
}
