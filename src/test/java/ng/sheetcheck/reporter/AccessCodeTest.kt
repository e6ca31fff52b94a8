/*
 * Robolectric UI test of the access code. After sign-in, the stored code reads back through
 * SecureCode while the raw preference value differs from it. A blank code saved through the model
 * leaves the stored one unchanged. The settings dialog disables save for blank input and stores a
 * new code.
 */
package ng.sheetcheck.reporter

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import ng.sheetcheck.reporter.data.SecureCode
import ng.sheetcheck.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccessCodeTest {
    /**
     * AndroidHost is ordered before the compose rule, so it wraps the rule that starts the
     * activity.
     */
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun theCodeIsSavedEncryptedAndSettingsChangesIt() {
        app.signIn()
        assertEquals(AndroidHost.ACCESS, SecureCode.get(app.activity))
        // single() also checks that the preference file holds exactly one entry.
        val stored = app.activity.getSharedPreferences("sheetcheck_secure", 0).all.values.single().toString()
        assertNotEquals(AndroidHost.ACCESS, stored)

        // Three spaces count as blank, and the stored code must survive them.
        app.model.saveCode("   ")
        app.waitForIdle()
        assertEquals(AndroidHost.ACCESS, SecureCode.get(app.activity))

        app.menu(app.text(R.string.nav_settings))
        app.onNodeWithText(app.text(R.string.change_code)).performClick()
        // The dialog's window never takes input focus here, so the text is set through its semantics.
        app.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("  ")) }
        app.onNodeWithText(app.text(R.string.save)).assertIsNotEnabled()
        app.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("new-code-7")) }
        app.onNodeWithText(app.text(R.string.save)).performClick()
        // The new code is written some time after the click, so the test polls for up to ten
        // seconds.
        app.waitUntil(10_000) { SecureCode.get(app.activity) == "new-code-7" }
    }
}
