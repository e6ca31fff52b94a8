package ng.sheetcheck.reporter.data

/** A polling unit. */
data class Pu(
    val wardIndex: Int,
    val code: String,
    val name: String,
)
