package ng.sheetcheck.reporter.ui

/**
 * An axis-aligned rectangle given by its minimum and maximum corners.
 */
internal data class Window(
    val minX: Float,
    val minY: Float,
    val maxX: Float,
    val maxY: Float,
) {
    /**
     * Width and height are negative if a max is below its min. Nothing here rejects that.
     */
    val width: Float get() = maxX - minX
    val height: Float get() = maxY - minY
}
