package ng.sheetcheck.reporter.data

// One captured result-sheet photo and everything needed to send it.
data class Sheet(
    val id: Long = 0,
    val clientId: String,
    val puCode: String,
    val puName: String,
    val photoPath: String,
    val status: SheetStatus,
    val message: String? = null,
    val attempts: Int = 0,
    val nextTryAt: Long = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val lat: Double? = null,
    val lon: Double? = null,
    val accuracy: Float? = null,
    val election: String = "PRES",
    val capturedAt: Long = System.currentTimeMillis(),
    val meta: String? = null,
)
