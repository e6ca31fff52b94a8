/*
 * Robolectric tests of choosing a polling unit, either by picking election, state, LGA, ward and
 * unit in turn or by typing a code into the find field. Typed codes are normalised to two-digit
 * state, LGA and ward parts and a three-digit unit, whatever the separators. A listed code fills
 * the pickers, a code with too few parts is refused, and an unlisted well-formed code is kept with
 * a notice.
 */
package ng.sheetcheck.reporter

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import ng.sheetcheck.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PollingUnitTest {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Every test here starts signed in.
     */
    @Before fun signIn() = app.signIn()

    @Test
    fun cascadeToAUnitInASecondLgaGivesItsCodeNameAndPlace() {
        // Governorship is stored as the election code GOV.
        app.pick(R.string.election_label, "Governorship")
        app.pick(R.string.choose_state, "24 - Lagos")
        app.pick(R.string.choose_lga, "05 - Apapa")
        app.pick(R.string.choose_ward, "02 - Ijora")
        app.pick(R.string.choose_unit, "003 - Market Square, Ijora")
        // The code joins the picked parts' numbers: state 24, LGA 05, ward 02 and unit 003.
        assertEquals("24-05-02-003", app.model.state.value.puCode)
        assertEquals("GOV", app.model.state.value.election)
        app.waitForText("Market Square, Ijora")
        // The place line lists the state, LGA and ward names.
        app.waitForText("Lagos, Apapa, Ijora")
    }

    private fun find(code: String) {
        // The short-code button opens the find field, which is then filled and submitted.
        app.onNodeWithText(app.text(R.string.type_code_short)).performScrollTo().performClick()
        app.onNode(hasSetTextAction()).performTextInput(code)
        app.onNodeWithText(app.text(R.string.find_action)).performClick()
        app.waitForIdle()
    }

    @Test
    fun aTypedCodeOfAListedUnitFillsThePickers() {
        // 6-8-1-2 pads to 06-08-01-002, a unit in the Attissa ward of Yenagoa.
        find("6-8-1-2")
        app.waitFor { it.puName.isNotEmpty() }
        app.waitForText("08 - Yenagoa")
        app.waitForText("01 - Attissa")
        app.waitForText("Town Hall, Attissa")
        assertEquals("06-08-01-002", app.model.state.value.puCode)
    }

    @Test
    fun aMalformedCodeSaysCodeBad() {
        // With only three parts the code is refused and no code is set.
        find("6-8-1")
        app.waitForText(app.text(R.string.code_bad))
        assertEquals(null, app.model.state.value.puCode)
    }

    @Test
    fun aWellFormedUnlistedCodeIsKeptAndSaysSo() {
        // Slashes also work as separators, so 24/5/9/7 becomes 24-05-09-007, which is absent from
        // the list but kept.
        find("24/5/9/7")
        app.waitFor { it.unknownCode }
        app.waitForText(app.text(R.string.code_not_in_list))
        assertEquals("24-05-09-007", app.model.state.value.puCode)
    }
}
