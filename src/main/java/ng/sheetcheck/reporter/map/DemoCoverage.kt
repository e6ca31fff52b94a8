package ng.sheetcheck.reporter.map

/** Made-up counts for demo mode, so the map moves without the network. */
object DemoCoverage {
    /**
     * The same for the same inputs; each tile grows at its own pace, 1 to 8 percent of its units a
     * tick, and never passes [npu].
     */
    fun reported(key: String, npu: Int, tick: Int): Int {
        if (npu <= 0 || tick <= 0) return 0
        val pace = 1 + (key.hashCode() and Int.MAX_VALUE) % 8
        return (npu.toLong() * pace * tick / 100).coerceAtMost(npu.toLong()).toInt()
    }
}
