package ng.sheetcheck.reporter.data

/** A position fix. */
data class Fix(
    val lat: Double,
    val lon: Double,
    /**
     * Horizontal accuracy, or null when the provider did not report one.
     */
    val accuracy: Float?,
    val provider: String? = null,
    val time: Long? = null,
    val mock: Boolean? = null,
)
