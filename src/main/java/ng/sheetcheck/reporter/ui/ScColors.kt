package ng.sheetcheck.reporter.ui

import androidx.compose.ui.graphics.Color

// The app's color palette; isDark marks the dark variant.
data class ScColors(
    val green: Color,
    val greenDark: Color,
    val gold: Color,
    val btn: Color,
    val navy: Color,
    val ink: Color,
    val muted: Color,
    val line: Color,
    val bg: Color,
    val surface: Color,
    val header: Color,
    val footer: Color,
    val footerInk: Color,
    val warn: Color,
    val warnLine: Color,
    val field: Color,
    val soft: Color,
    // Colors used by the map widget.
    val mapBase: Color,
    val mapEmpty: Color,
    val mapNoMatch: Color,
    val mapRamp: Color,
    val demo: Color,
    val isDark: Boolean,
)
