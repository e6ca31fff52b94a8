/*
 * Immutable value holding a code, a name and three Int counts, compared field by field.
 */
package ng.sheetcheck.reporter.data

data class StateInfo(
    val code: String,
    val name: String,
    val lgaCount: Int,
    val wardCount: Int,
    val puCount: Int,
)
