package ng.sheetcheck.reporter

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import ng.sheetcheck.stubs.AndroidHost

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

fun AppRule.text(id: Int, vararg args: Any): String = activity.getString(id, *args)

/** The activity's own view model, as the screens get it. */
val AppRule.model: MainViewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

fun AppRule.waitFor(condition: (UiState) -> Boolean) = waitUntil(10_000) { condition(model.state.value) }

/** Waits until the screen shows [text]; the view model's state reaches the screen a moment later. */
fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Enters the access code on the first screen, as a reporter does. */
fun AppRule.signIn(code: String = AndroidHost.ACCESS) {
    waitForText(text(R.string.access_hint))
    onNodeWithText(text(R.string.access_hint)).performTextInput(code)
    onNodeWithText(text(R.string.save)).performClick()
    waitForText(text(R.string.choose_state))
}

/** Opens the header menu and taps [item]. */
fun AppRule.menu(item: String) {
    onNodeWithText(text(R.string.menu)).performClick()
    onNodeWithText(item).performClick()
    waitForIdle()
}

/** Opens a picker row, once the level above has loaded, and taps one of its options. */
fun AppRule.pick(row: Int, option: String) {
    waitUntil(10_000) { onAllNodes(hasText(text(row)) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(text(row)).performScrollTo().performClick()
    onNode(hasScrollToIndexAction()).performScrollToNode(hasText(option))
    onNodeWithText(option).performClick()
}
