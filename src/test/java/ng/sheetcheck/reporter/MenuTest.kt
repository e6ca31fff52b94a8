/*
 * Robolectric tests of the header menu. The two web entries start StudioActivity, one with title
 * and URL extras and one with none. The theme entries change ThemeMode and keep it across a
 * recreated activity and in fresh view models. The settings screen shows the size of unsent photos
 * and the version.
 */
package ng.sheetcheck.reporter

import android.content.ComponentName
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import java.io.File
import java.io.RandomAccessFile
import ng.sheetcheck.reporter.data.Sheet
import ng.sheetcheck.reporter.data.SheetStatus
import ng.sheetcheck.reporter.data.SqliteOutboxStore
import ng.sheetcheck.reporter.ui.ScDark
import ng.sheetcheck.reporter.ui.StudioActivity
import ng.sheetcheck.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Every test here starts signed in.
     */
    @Before fun signIn() = app.signIn()

    @Test
    fun theWebPagesOpenInTheStudio() {
        app.menu(app.text(R.string.results_map))
        // nextStartedActivity takes the next intent the activity started off Robolectric's queue.
        val results = shadowOf(app.activity).nextStartedActivity
        assertEquals(ComponentName(app.activity, StudioActivity::class.java), results.component)
        assertEquals(app.text(R.string.results_map), results.getStringExtra(StudioActivity.EXTRA_TITLE))
        assertEquals("https://portal.example/collation.html#map", results.getStringExtra(StudioActivity.EXTRA_URL))
        app.menu(app.text(R.string.studio_live))
        val live = shadowOf(app.activity).nextStartedActivity
        assertEquals(ComponentName(app.activity, StudioActivity::class.java), live.component)
        // The live studio entry starts the activity with no extras at all.
        assertNull(live.extras)
    }

    @Test
    fun theThemeToggleAndFollowSystemHoldAcrossRestarts() {
        app.menu(app.text(R.string.theme_dark))
        app.waitFor { it.themeMode == ThemeMode.DARK }
        @Suppress("DEPRECATION")
        assertEquals(0xFF0B1417.toInt(), app.activity.window.statusBarColor)
        app.menu(app.text(R.string.nav_settings))
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the label's layout, whose style holds the colour
        // actually used.
        app.onNodeWithText(app.text(R.string.language_label)).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals("a text without its own colour takes the dark ink", ScDark.ink, layouts.single().layoutInput.style.color)
        // recreate rebuilds the activity, and app.model is then looked up again on the new one.
        app.activityRule.scenario.recreate()
        app.waitForIdle()
        assertEquals(ThemeMode.DARK, app.model.state.value.themeMode)
        // A new MainViewModel starts from stored settings, so DARK here shows that the choice was
        // saved.
        assertEquals("a restarted app reads the choice back", ThemeMode.DARK, MainViewModel(app.activity.application).state.value.themeMode)

        // In dark mode the toggle entry names light, the theme it switches to.
        app.menu(app.text(R.string.theme_light))
        app.waitFor { it.themeMode == ThemeMode.LIGHT }
        assertEquals(ThemeMode.LIGHT, MainViewModel(app.activity.application).state.value.themeMode)
        app.menu(app.text(R.string.theme_system))
        app.waitFor { it.themeMode == ThemeMode.SYSTEM }
        assertEquals(ThemeMode.SYSTEM, MainViewModel(app.activity.application).state.value.themeMode)
    }

    @Test
    fun settingsShowTheUnsentPhotosSize() {
        val photo = File(app.activity.filesDir, "p.jpg")
        // setLength makes a 1,572,864-byte file without writing data. That is 1.5 times 1,048,576
        // bytes, shown as 1.5 MB.
        RandomAccessFile(photo, "rw").use { it.setLength(1_572_864) }
        SqliteOutboxStore(app.activity).insert(Sheet(clientId = "p", puCode = "06-01-01-001", puName = "", photoPath = photo.path, status = SheetStatus.WAITING))
        // Inserting straight into the store doesn't update the state, so the outbox is refreshed
        // by hand.
        app.model.refreshOutbox()
        app.waitFor { it.storageBytes > 0 }
        app.menu(app.text(R.string.nav_settings))
        app.waitForText("1.5 MB")
        // The version appears after its label and a space.
        app.waitForText(app.text(R.string.version_label) + " 1.20-reporter")
    }
}
