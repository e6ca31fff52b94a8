/*
 * Holds one local government area as a code paired with its name.
 */
package ng.sheetcheck.reporter.data

data class Lga(val code: String, val name: String)
