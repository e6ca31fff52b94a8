package ng.sheetcheck.reporter

/** Reporting map granularity. */
enum class MapLevel { STATE, LGA }
