package ng.sheetcheck.reporter.ui

/**
 * Fit-to-viewport geometry: a scale factor and an offset.
 */
internal data class Fit(
    val scale: Float,
    val dx: Float,
    val dy: Float,
)
