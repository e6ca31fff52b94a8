/*
 * Flat lists of a state's LGAs, wards and polling units, linked to their parents by index.
 */
package ng.sheetcheck.reporter.data

// One state's full location tree.
data class StateDetail(
    val code: String,
    val name: String,
    val lgas: List<Lga>,
    val wards: List<Ward>,
    val pus: List<Pu>,
) {
    /**
     * Gives an empty list when nothing matches.
     */
    fun wardsOf(lgaIndex: Int) = wards.filter { it.lgaIndex == lgaIndex }
    fun pusOf(wardIndex: Int) = pus.filter { it.wardIndex == wardIndex }
}
