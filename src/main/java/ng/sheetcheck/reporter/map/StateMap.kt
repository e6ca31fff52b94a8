package ng.sheetcheck.reporter.map

/**
 * A state's map with its viewBox size, its LGA- and ward-tiles and the
 * leftover rings, all held as plain float arrays.
 */
data class StateMap(
    val code: String,
    val name: String,
    val width: Float,
    val height: Float,
    val lgas: List<Tile>,
    val wards: List<Tile>,
    val unmatched: List<List<FloatArray>>,
) {
    fun lga(code: String): Tile? = lgas.firstOrNull { it.code == code }

    /**
     * Empty when no ward tile carries this code.
     */
    fun wardsOf(code: String): List<Tile> = wards.filter { it.code == code }
}
