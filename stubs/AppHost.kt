// The start: runs MainActivity under Robolectric, the Android host here, with the intake server
// stand-in on 127.0.0.1; prints the texts of the first screen and writes a PNG of it
// (target/start.png). Run by the README's start command, not by the test suite.
package ng.sheetcheck.stubs

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import ng.sheetcheck.reporter.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The first screen shows once the view model has read the stored state.
        app.waitUntil(10_000) { texts(app.onRoot(useUnmergedTree = true).fetchSemanticsNode()).isNotEmpty() }
        println("Intake stand-in: ${host.intake.uploadUrl} (access code ${AndroidHost.ACCESS})")
        println(texts(app.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        host.screenshot(app.activity, File("target/start.png"))
        println("Screen written to target/start.png")
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[field: $it]" }) +
            node.children.flatMap { texts(it) }
}
