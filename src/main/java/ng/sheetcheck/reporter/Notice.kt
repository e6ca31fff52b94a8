package ng.sheetcheck.reporter

/** Notices surfaced to the UI. */
enum class Notice { CODE_WRONG, CODE_BAD, NOT_IN_LIST, QUEUED, STORAGE_FULL }
