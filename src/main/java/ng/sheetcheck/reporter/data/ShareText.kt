/*
 * Builds the text and figures that are shown and shared: great-circle distance, the share message,
 * percentage strings and a fixed colour for each party.
 */
package ng.sheetcheck.reporter.data

import java.util.Locale

/** Great-circle distance in km (haversine, Earth radius 6371 km). */
fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2)
    // min keeps rounding from pushing asin's argument above 1. For two points on the equator one
    // degree apart, the result is about 111.2 km.
    return 2 * 6371.0 * Math.asin(Math.min(1.0, Math.sqrt(a)))
}

fun shareText(area: String, checked: Int, total: Int, lines: List<Pair<String, Int>>, updated: String): String {
    val head = if (checked == 0) {
        "SheetCheck NG: no result sheet has been checked yet for $area."
    } else {
        "SheetCheck NG: sum of $checked of $total checked polling unit sheets in $area (${percentIn(checked, total)}%). Not the result; the figures will change."
    }
    // Rows are sorted from highest to lowest. With seven parties, the top five are kept and an
    // "Others" row holds the sum of the remaining two.
    val rows = lines.sortedByDescending { it.second }.let { sorted ->
        val tail = sorted.drop(5)
        if (tail.isEmpty()) sorted else sorted.take(5) + ("Others" to tail.sumOf { it.second })
    }.joinToString("\n") { "${it.first} ${it.second}" }
    val foot = "Figures are sums of checked sheets, not a result. Only INEC declares results.\nhttps://www.tally-site.example (backup: https://www.tally-mirror.example)" +
        if (updated.isNotEmpty()) "\nUpdated $updated" else ""
    // With no lines, rows is empty and is filtered out, so the message has no blank block between
    // head and footer.
    return listOf(head, rows, foot).filter { it.isNotBlank() }.joinToString("\n\n")
}

/**
 * Smaller shares get more decimals. Out of 400, 3 gives "0.75", 30 gives "7.5" and 300 gives "75".
 * Values of 100 or more give "100", and so does anything from 99.5, through "%.0f".
 */
fun percentIn(checked: Int, total: Int): String {
    if (total <= 0) return "0"
    val p = checked * 100.0 / total
    return when { p <= 0 -> "0"; p < 1 -> "%.2f".format(Locale.ROOT, p); p < 10 -> "%.1f".format(Locale.ROOT, p); p < 100 -> "%.0f".format(Locale.ROOT, p); else -> "100" }
}

/**
 * For example, 250 of 1000 gives " (25.0%)". The leading space lets callers append it directly,
 * and an empty result leaves the text unchanged.
 */
fun voteShare(votes: Int, valid: Int): String =
    if (valid <= 0) "" else " (${"%.1f".format(Locale.ROOT, votes * 100.0 / valid)}%)"

/** A deterministic colour per party, derived from a hash of its name. */
fun partyColour(party: String): Long {
    val palette = longArrayOf(
        0xFF008751L, 0xFF1E3A8AL, 0xFFB91C1CL, 0xFF7C3AEDL, 0xFFB45309L, 0xFF0F766EL,
        0xFF9D174DL, 0xFF365314L, 0xFF1F2937L, 0xFF7C2D12L,
    )
    var h = 0
    for (c in party) h = h * 31 + c.code
    return palette[(h and Int.MAX_VALUE) % palette.size]
}
