/*
 * Robolectric test of the outbox screen's actions on sheets written straight into
 * SqliteOutboxStore. Retry returns a needs-fix sheet to waiting, clear-sent removes the sent
 * sheet, and delete removes the last sheet together with its photo file.
 */
package ng.sheetcheck.reporter

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.SheetStatus
import ng.sheetcheck.reporter.data.SqliteOutboxStore
import ng.sheetcheck.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutboxTest {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun retryDeleteAndClearSentActOnTheStoredSheets() {
        app.signIn()
        val store = SqliteOutboxStore(app.activity)
        // The photo file exists so that delete has a file to remove.
        val photo = File(app.activity.filesDir, "fix.jpg").apply { writeBytes(ByteArray(10)) }
        store.insert(Sheet(clientId = "a", puCode = "06-01-01-001", puName = "Primary School, Twon-Brass", photoPath = photo.path,
            status = SheetStatus.NEEDS_FIX, message = "The photo is not a JPEG.", createdAt = 1))
        // The sent sheet has no photo path.
        store.insert(Sheet(clientId = "b", puCode = "24-01-01-002", puName = "", photoPath = "", status = SheetStatus.SENT, createdAt = 2))
        app.menu(app.text(R.string.nav_outbox))
        // Each round advances the clock two seconds so the screen's refresh can pick up both
        // stored rows.
        app.waitUntil(10_000) { app.mainClock.advanceTimeBy(2_000); app.model.state.value.outbox.size == 2 }
        app.waitForText("The photo is not a JPEG.")

        app.onNodeWithText(app.text(R.string.retry)).performClick()
        // Id 1 is the first row inserted, the needs-fix sheet.
        app.waitUntil(10_000) { store.get(1)!!.status == SheetStatus.WAITING }
        app.onNodeWithText(app.text(R.string.clear_sent)).performClick()
        app.waitUntil(10_000) { app.model.state.value.outbox.size == 1 }
        // Only the sent sheet was cleared, so the needs-fix sheet "a" remains.
        assertEquals(listOf("a"), store.all().map { it.clientId })
        // With one sheet left, the first delete button belongs to it.
        app.onAllNodesWithText(app.text(R.string.delete))[0].performClick()
        app.waitFor { it.outbox.isEmpty() }
        assertEquals(emptyList<Sheet>(), store.all())
        // Deleting a sheet also deletes its photo file.
        assertFalse(photo.exists())
        app.waitForText(app.text(R.string.outbox_empty))
    }
}
