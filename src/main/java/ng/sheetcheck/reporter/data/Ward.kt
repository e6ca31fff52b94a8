/*
 * Immutable value pairing a ward's code and name with an lgaIndex, compared by all three fields.
 */
package ng.sheetcheck.reporter.data

data class Ward(val lgaIndex: Int, val code: String, val name: String)
