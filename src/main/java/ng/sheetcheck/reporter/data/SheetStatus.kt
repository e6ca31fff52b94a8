/*
 * Lifecycle states of a sheet, stored by enum name in the outbox.
 */
package ng.sheetcheck.reporter.data

enum class SheetStatus {
    WAITING,
    SENDING,
    SENT,
    NEEDS_FIX,
}
