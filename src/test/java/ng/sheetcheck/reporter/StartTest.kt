/*
 * Checks under Robolectric that MainActivity opens on the access code screen on a fresh phone; the
 * order-0 host rule prepares that phone before the activity rule launches it.
 */
package ng.sheetcheck.reporter

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import ng.sheetcheck.stubs.AndroidHost
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun withoutACodeTheAccessCodeScreenShowsFirst() {
        app.waitForText(app.text(R.string.access_title))
    }
}
