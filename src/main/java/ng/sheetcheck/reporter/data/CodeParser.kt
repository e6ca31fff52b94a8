package ng.sheetcheck.reporter.data

import java.util.Locale

/**
 * Reads a PU code into its zero-padded form, for example
 * "6-12-1-002" becomes "06-12-01-002".
 */
object CodeParser {

    private val SEPARATOR = Regex("[-/. ]")

    /** Returns the zero-padded code, or null if the input is not a recognisable PU code. */
    fun normalize(input: String): String? {
        // Any of dash, slash, dot or space splits, and empty pieces are dropped, so "6 / 12-1.2"
        // still gives four parts.
        val parts = input.trim().split(SEPARATOR).filter { it.isNotEmpty() }
        if (parts.size != 4) return null
        val (state, lga, ward, pu) = parts

        // These caps keep each padded field at its fixed width.
        if (state.length > 2 || lga.length > 2 || ward.length > 2 || pu.length > 3) return null
        if (parts.any { it.any { ch -> !ch.isDigit() } }) return null

        return String.format(
            Locale.ROOT,
            "%02d-%02d-%02d-%03d",
            state.toIntOrNull() ?: return null,
            lga.toIntOrNull() ?: return null,
            ward.toIntOrNull() ?: return null,
            pu.toIntOrNull() ?: return null,
        )
    }
}
