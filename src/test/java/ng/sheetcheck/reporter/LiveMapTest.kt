/*
 * Robolectric tests of the live map screen against AndroidHost's stub intake, whose accepted
 * sheets supply the live counts. Before each test four sheets are accepted, three in Lagos and one
 * in Bayelsa. The user then signs in and opens the map, and the test waits until map data and a
 * live update are in the state. Taps hit the map canvas at fractions of its size, and each check
 * waits for the expected text.
 */
package ng.sheetcheck.reporter

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import ng.sheetcheck.stubs.AndroidHost
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveMapTest {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /** The map canvas sits in the only traversal group without children. */
    private val map = SemanticsMatcher("map") { it.config.getOrNull(SemanticsProperties.IsTraversalGroup) == true && it.children.isEmpty() }

    /**
     * percentOffset takes fractions of the node's size, so (0.75, 0.5) taps right of centre
     * whatever the canvas size. performScrollTo brings the canvas on screen first.
     */
    private fun tap(x: Float, y: Float) = app.onNode(map).performScrollTo().performTouchInput { click(percentOffset(x, y)) }
    private fun shows(text: String) = app.waitForText(text)
    private fun checked(done: Int, of: Int) = app.text(R.string.map_checked_of, done, of)
    /**
     * Reads the text of the one node containing "of 12 polling" and fails unless exactly one node
     * matches.
     */
    private fun headingCount() = app.onNodeWithText("of 12 polling", substring = true).fetchSemanticsNode()
        .config[SemanticsProperties.Text].single().text

    @Before fun openMap() {
        // Keys are client ids and values are polling-unit codes. The first three are in Lagos, two
        // of them in ward 24-05-02, and the last is in Bayelsa.
        host.intake.accepted += mapOf("a" to "24-05-02-001", "b" to "24-05-02-002", "c" to "24-01-01-001", "d" to "06-08-01-003")
        app.signIn()
        app.menu(app.text(R.string.menu_map))
        app.waitFor { it.mapData != null && it.liveAt > 0 }
    }

    private fun openLagos() {
        // Bayelsa is the map shown first, so its entry is tapped before Lagos is chosen.
        app.onNodeWithText("06 - Bayelsa").performClick()
        app.onNodeWithText("24 - Lagos").performClick()
        app.waitFor { it.mapData?.code == "24" }
    }

    @Test
    fun theMapShowsLiveCountsAndAnotherStateLoadsItsMap() {
        shows("Bayelsa")
        // Bayelsa shows 1 of 12 checked, its single accepted sheet, and Yenagoa after the tap
        // shows 1 of 6.
        shows(checked(1, 12))
        tap(0.75f, 0.5f)
        shows("Yenagoa")
        shows(checked(1, 6))
        openLagos()
        shows("Lagos")
        // Lagos counts all three of its accepted sheets.
        shows(checked(3, 12))
    }

    @Test
    fun aSecondTapGoesIntoAnLgaAndBackReturns() {
        openLagos()
        tap(0.75f, 0.5f)
        // The first tap selects the LGA at that spot and the second goes into it.
        tap(0.75f, 0.5f)
        shows("Apapa")
        shows(checked(2, 6))
        shows(app.text(R.string.map_hint_lga))
        tap(0.5f, 0.75f)
        shows("Ijora")
        // Inside Apapa, the Ijora ward holds the two 24-05-02 sheets out of its 3 units and is
        // marked approximate.
        shows(checked(2, 3))
        shows(app.text(R.string.map_approx))
        app.onNodeWithText(app.text(R.string.map_back)).performScrollTo().performClick()
        shows("Lagos")
        shows(app.text(R.string.map_hint_state))
    }

    @Test
    fun aFailingFeedIsStaleAndDemoCountsMoveWithoutIt() {
        // With the stub intake stopped, fetches fail, and advancing the clock a minute lets the
        // screen's timed refresh run.
        host.intake.stop()
        app.mainClock.advanceTimeBy(60_000)
        app.waitFor { it.liveError }
        app.waitForText(app.text(R.string.map_stale), substring = true)
        app.onNodeWithText(app.text(R.string.map_demo_switch)).performClick()
        shows(app.text(R.string.map_demo))
        val before = headingCount()
        // Each round advances the clock a minute until the demo counts change the heading.
        app.waitUntil(10_000) { app.mainClock.advanceTimeBy(60_000); headingCount() != before }
        // Demo mode clears the stale marker even though the feed is still down.
        app.onNodeWithText(app.text(R.string.map_stale), substring = true).assertDoesNotExist()
    }
}
