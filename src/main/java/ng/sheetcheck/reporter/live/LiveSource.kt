package ng.sheetcheck.reporter.live

/** One ward's live count of reported polling units. */
data class LiveWard(val reported: Int)

/** The live counts, keyed by ward key "SS-LL-WW". */
interface LiveSource {
    fun fetch(): Map<String, LiveWard>
}
