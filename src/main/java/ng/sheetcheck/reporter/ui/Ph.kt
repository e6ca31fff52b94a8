/*
 * Exposes three picker icons as composable getters that load vector drawables from resources each
 * time they are read.
 */
package ng.sheetcheck.reporter.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import ng.sheetcheck.reporter.R

/** The picker's icons: plain placeholder shapes in res/drawable. */
object Ph {
    val magnifyingGlass: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.ph_magnifying_glass)
    val x: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.ph_x)
    val check: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.ph_check)
}
