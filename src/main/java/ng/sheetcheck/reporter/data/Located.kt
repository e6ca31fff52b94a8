package ng.sheetcheck.reporter.data

/** The full location breakdown for one PU. */
data class Located(
    val state: StateDetail,
    val lga: Lga,
    val ward: Ward,
    val pu: Pu,
)
