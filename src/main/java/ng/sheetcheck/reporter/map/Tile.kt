package ng.sheetcheck.reporter.map

/** An LGA- or ward-tile as parsed rings plus a stable identity. */
data class Tile(
    val key: String,
    val code: String,
    val npu: Int,
    val approx: Boolean,
    val rings: List<FloatArray>,
)
