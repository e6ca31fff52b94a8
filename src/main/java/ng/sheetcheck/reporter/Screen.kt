package ng.sheetcheck.reporter

/** Top-level navigation targets. */
enum class Screen { POLLING, CAMERA, OUTBOX, SETTINGS, MAP }
