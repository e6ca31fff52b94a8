/*
 * Checks helpers that need no screen: the share message, percentages and vote shares, party
 * colours, distances, the payment-page and mirror URL rules, and the nearest ward centre from the
 * shipped table.
 */
package ng.sheetcheck.reporter.data

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.test.core.app.ApplicationProvider
import java.io.FileNotFoundException
import ng.sheetcheck.reporter.ui.backupUrl
import ng.sheetcheck.reporter.ui.isMoneyPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StandAloneCallsTest {
    @Test
    fun shareTextSaysNothingCheckedOrListsTheTopFiveAndOthers() {
        val none = shareText("Lagos", 0, 12, emptyList(), "")
        assertTrue(none.startsWith("SheetCheck NG: no result sheet has been checked yet for Lagos."))
        assertFalse(none.contains("Updated"))
        val parties = listOf("A" to 5, "B" to 50, "C" to 20, "D" to 1, "E" to 9, "F" to 30, "G" to 2)
        val text = shareText("Lagos", 3, 400, parties, "12:00")
        assertTrue(text.contains("3 of 400 checked polling unit sheets in Lagos (0.75%)"))
        // Parties are sorted by votes and the top five are listed; the rest, D 1 and G 2, are
        // summed into Others 3.
        assertTrue(text.contains("B 50\nF 30\nC 20\nE 9\nA 5\nOthers 3"))
        assertTrue(text.endsWith("\nUpdated 12:00"))
    }

    @Test
    fun sharesAndDistances() {
        // Trailing zeros are dropped, a count above the total is capped at 100, and a zero total
        // gives 0 instead of dividing by zero.
        assertEquals(listOf("0", "0.75", "7.5", "75", "100", "0"),
            listOf(0 to 400, 3 to 400, 30 to 400, 300 to 400, 500 to 400, 5 to 0).map { percentIn(it.first, it.second) })
        assertEquals(" (33.3%)", voteShare(1, 3))
        assertEquals("", voteShare(1, 0))
        val palette = setOf(0xFF008751L, 0xFF1E3A8AL, 0xFFB91C1CL, 0xFF7C3AEDL, 0xFFB45309L, 0xFF0F766EL,
            0xFF9D174DL, 0xFF365314L, 0xFF1F2937L, 0xFF7C2D12L)
        // Even an empty or overlong name lands in the ten-colour palette, and a name gets the same
        // colour on each call.
        val colours = listOf("APC", "PDP", "LP", "NNPP", "a much longer party name that overflows the hash", "").map { partyColour(it) }
        assertTrue(palette.containsAll(colours))
        assertEquals(partyColour("LP"), partyColour("LP"))
        assertEquals(0.0, distanceKm(6.45, 3.39, 6.45, 3.39), 1e-9)
        assertEquals(111.2, distanceKm(0.0, 0.0, 1.0, 0.0), 0.1)
        // Half the circumference of a sphere of radius 6371 km, the distance to the antipode.
        assertEquals(20015.1, distanceKm(0.0, 0.0, 0.0, 180.0), 0.1)
    }

    @Test
    fun moneyPagesAndTheMirror() {
        assertTrue(isMoneyPage("https://checkout.stripe.com/pay"))
        assertTrue(isMoneyPage("https://www.primary.example/Support.html"))
        assertTrue(isMoneyPage("https://www.mirror.example/sponsors/"))
        // The path match ignores case, but a deeper path or another host is not a money page.
        assertFalse(isMoneyPage("https://www.primary.example/support/more"))
        assertFalse(isMoneyPage("https://elsewhere.example/support"))
        assertFalse(isMoneyPage("not a url"))
        // Path, query and fragment carry over to the mirror; a URL already there, or one that
        // cannot be parsed, gives null.
        assertEquals("https://www.mirror.example/live.html?s=1#m", backupUrl("http://primary.example/live.html?s=1#m"))
        assertNull(backupUrl("https://www.mirror.example/live.html"))
        assertNull(backupUrl("::"))
    }

    @Test
    fun nearestWardCentreFromTheShippedTableOrNoneFromAnEmptyOne() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val centres = WardCentres(context)
        assertEquals(8, centres.size)
        assertEquals("06-08-01", centres.nearest(4.921, 6.261))
        assertEquals("24-05-02", centres.nearest(6.48, 3.39))
        // Assets that throw stand for a missing file: the table is built empty instead of failing,
        // so nearest has nothing to return.
        val empty = WardCentres(object : ContextWrapper(context) {
            override fun getAssets(): AssetManager = throw FileNotFoundException("ward-centroids.json")
        })
        assertNull(empty.nearest(6.45, 3.39))
    }
}
