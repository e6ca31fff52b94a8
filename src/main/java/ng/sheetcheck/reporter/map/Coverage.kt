package ng.sheetcheck.reporter.map

object Coverage {
    /** The share of [total] that [reported] covers, within 0..1; 0 when total <= 0. */
    fun fraction(reported: Int, total: Int): Float =
        if (total <= 0) 0f else (reported.toFloat() / total).coerceIn(0f, 1f)
}
