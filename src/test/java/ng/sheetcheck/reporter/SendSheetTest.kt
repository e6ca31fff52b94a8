/*
 * Robolectric tests of taking and sending a sheet, run with native graphics. A unit is picked, the
 * photo button opens the camera screen, and AndroidHost answers the camera intent. The cases cover
 * a photo queued and then sent by the worker once the network is up, a refused access code
 * returning to sign-in, full storage keeping the camera closed, and a cancelled capture leaving
 * nothing behind.
 */
package ng.sheetcheck.reporter

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import java.io.RandomAccessFile
import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.SqliteOutboxStore
import ng.sheetcheck.reporter.data.SheetStatus
import ng.sheetcheck.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SendSheetTest {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Picks unit 06-08-02-001 and taps the photo button, after which the camera screen launches
     * the capture from its effect.
     */
    private fun pickUnitAndTakePhoto() {
        app.pick(R.string.choose_state, "06 - Bayelsa")
        app.pick(R.string.choose_lga, "08 - Yenagoa")
        app.pick(R.string.choose_ward, "02 - Epie")
        app.pick(R.string.choose_unit, "001 - Primary School, Epie")
        app.onNodeWithText(app.text(R.string.take_photo)).performScrollTo().performClick()
        app.waitForIdle()
    }

    /** Picks a unit and takes its photo through the camera app; the outbox opens with it. */
    private fun photograph(): File {
        pickUnitAndTakePhoto()
        // answerCamera reports whether a capture was waiting to be answered, as the full-storage
        // case's false shows.
        assertTrue(host.answerCamera(app.activity))
        app.waitFor { it.screen == Screen.OUTBOX && it.outbox.isNotEmpty() }
        app.waitForIdle()
        // Queuing the photo also shows the queued notice as a toast.
        assertEquals(app.text(R.string.queued), ShadowToast.getTextOfLatestToast())
        // single() checks that exactly one sheet is queued.
        return File(app.model.state.value.outbox.single().photoPath)
    }

    @Test
    fun aPhotographedSheetIsQueuedAndSentByTheWorker() {
        app.signIn()
        val photo = photograph()
        // Each round brings the stub network up and advances the clock two seconds, until the
        // worker marks the sheet sent.
        app.waitUntil(20_000) { host.networkUp(); app.mainClock.advanceTimeBy(2_000); app.model.state.value.outbox.single().status == SheetStatus.SENT }
        app.waitForText(app.text(R.string.sent))
        // Once the sheet is sent, its photo file is deleted.
        assertFalse(photo.exists())
        // The stub intake accepted exactly this unit's code.
        assertEquals(listOf("06-08-02-001"), host.intake.accepted.values.toList())
    }

    @Test
    fun aRefusedCodeBringsBackTheAccessScreenSayingItWasWrong() {
        // Sign-in accepts this code, and it is refused only when the sheet is sent.
        app.signIn("not-on-the-list")
        photograph()
        app.waitUntil(20_000) { host.networkUp(); app.mainClock.advanceTimeBy(2_000); !app.model.state.value.hasCode }
        app.waitForText(app.text(R.string.access_wrong))
        // The refused sheet stays in the outbox, marked as needing a fix.
        assertEquals(SheetStatus.NEEDS_FIX, app.model.state.value.outbox.single().status)
    }

    @Test
    fun fullStorageRefusesTheCamera() {
        app.signIn()
        val photo = File(app.activity.filesDir, "big.jpg")
        // One byte over the limit is enough for the outbox to count as full.
        RandomAccessFile(photo, "rw").use { it.setLength(MainViewModel.STORAGE_LIMIT + 1) }
        SqliteOutboxStore(app.activity).insert(Sheet(clientId = "big", puCode = "06-01-01-001", puName = "",
            photoPath = photo.path, status = SheetStatus.WAITING))
        app.model.refreshOutbox()
        app.waitFor { it.storageBytes > MainViewModel.STORAGE_LIMIT }
        pickUnitAndTakePhoto()
        // The photo button shows the storage-full toast and stays on the polling screen without
        // launching the camera.
        assertEquals(app.text(R.string.storage_full), ShadowToast.getTextOfLatestToast())
        assertEquals(Screen.POLLING, app.model.state.value.screen)
        assertFalse(host.answerCamera(app.activity))
    }

    @Test
    fun aCancelledCaptureGoesBackAndQueuesNothing() {
        app.signIn()
        pickUnitAndTakePhoto()
        assertEquals(Screen.CAMERA, app.model.state.value.screen)
        assertTrue(host.answerCamera(app.activity, take = false))
        app.waitFor { it.screen == Screen.POLLING }
        // The cancelled capture's file was deleted, while the photos directory itself remains.
        assertEquals(emptyList<File>(), app.activity.filesDir.resolve("photos").listFiles()!!.toList())
        assertTrue(SqliteOutboxStore(app.activity).all().isEmpty())
    }
}
