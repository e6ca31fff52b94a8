/*
 * Builds the app's Material 3 theme from two fixed palettes. Theme picks ScDark or ScLight from
 * its flag and publishes that palette through LocalScColors, so composables can read the palette's
 * extra colors directly. It also maps the same palette into a Material ColorScheme through scheme,
 * and pairs it with fixed typography and shapes. The serif face goes to display, headline and
 * titleLarge styles, and the sans face to the other styles set here.
 */
package ng.sheetcheck.reporter.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Arguments are positional, so their order must match the ScColors constructor exactly; swapping
 * two silently gives one color the other's role.
 */
val ScLight = ScColors(
    Color(0xFF16A34A), Color(0xFF0B6B45), Color(0xFFE8B11C), Color(0xFF0B6B45),
    Color(0xFF0D1B1E), Color(0xFF0D1B1E), Color(0xFF59645F), Color(0xFFD3DBD8),
    Color(0xFFF4F6F5), Color(0xFFFFFFFF), Color(0xFFF4F6F5), Color(0xFF0D1B1E),
    Color(0xFFC9D3CE), Color(0xFFFBF6E7), Color(0xFFE6D9AE), Color(0xFFBFC9C4),
    Color(0xFFE8F1EC), Color(0xFFFFFFFF), Color(0xFFE7ECE9), Color(0xFFF1F4F2),
    Color(0xFF0B6B45), Color(0xFFB42318),
    false,
)

/**
 * Dark counterpart with the same positional layout as ScLight; the last color argument is the same
 * value in both palettes.
 */
val ScDark = ScColors(
    Color(0xFF4ADE80), Color(0xFF3EAE7A), Color(0xFFF2C64B), Color(0xFF0E7A4F),
    Color(0xFFE4ECE8), Color(0xFFE4ECE8), Color(0xFF9AA8A2), Color(0xFF233230),
    Color(0xFF0B1417), Color(0xFF101B1E), Color(0xFF0B1417), Color(0xFF070F11),
    Color(0xFFA7B4AE), Color(0xFF2A2410), Color(0xFF4E421B), Color(0xFF384844),
    Color(0xFF12241D), Color(0xFF101B1E), Color(0xFF16231F), Color(0xFF111A17),
    Color(0xFFA9DCC1), Color(0xFFB42318),
    true,
)

/**
 * Static local: providing a different palette recomposes the whole subtree under the provider, not
 * only readers. Content outside any Theme call reads ScLight.
 */
val LocalScColors = staticCompositionLocalOf { ScLight }

/** Serif for display/headline roles, sans for body/UI roles. */
private val serif = FontFamily.Serif
private val sans = FontFamily.SansSerif

/**
 * Roles not set here, such as displayLarge or labelSmall, keep Material's default styles and
 * fonts, so they use neither family chosen above.
 */
private val ScTypography = Typography(
    // Display/headline roles take the serif.
    displaySmall = TextStyle(
        fontFamily = serif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 40.sp,
        lineHeight = 44.sp,
        letterSpacing = (-0.6).sp,
    ),
    headlineLarge = TextStyle(fontFamily = serif, fontWeight = FontWeight.SemiBold, fontSize = 30.sp, lineHeight = 35.sp, letterSpacing = (-0.4).sp),
    headlineSmall = TextStyle(fontFamily = serif, fontWeight = FontWeight.SemiBold, fontSize = 23.sp, lineHeight = 28.sp, letterSpacing = (-0.2).sp),
    titleLarge = TextStyle(fontFamily = serif, fontWeight = FontWeight.SemiBold, fontSize = 20.sp, lineHeight = 25.sp),
    titleMedium = TextStyle(fontFamily = sans, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, lineHeight = 21.sp),
    titleSmall = TextStyle(fontFamily = sans, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 19.sp),
    // Body/UI roles take the sans.
    bodyLarge = TextStyle(fontFamily = sans, fontSize = 16.sp, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontFamily = sans, fontSize = 15.sp, lineHeight = 22.sp),
    bodySmall = TextStyle(fontFamily = sans, fontSize = 13.sp, lineHeight = 19.sp),
    labelLarge = TextStyle(fontFamily = sans, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 19.sp),
    labelMedium = TextStyle(fontFamily = sans, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp, letterSpacing = 0.2.sp),
)

// Small corner radii, never pill-like.
private val ScShapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(6.dp),
    large = RoundedCornerShape(6.dp),
    extraLarge = RoundedCornerShape(8.dp),
)

/**
 * Maps palette fields to Material roles. surfaceVariant reuses bg, and error takes the demo color.
 */
private fun scheme(sc: ScColors): ColorScheme {
    return if (sc.isDark) {
        // Starting from darkColorScheme gives dark defaults to every role not set here.
        // onPrimaryContainer uses green, and onSecondary uses the surface color instead of white.
        darkColorScheme(
            primary = sc.btn, onPrimary = Color.White, primaryContainer = sc.soft,
            onPrimaryContainer = sc.green, secondary = sc.navy, onSecondary = sc.surface,
            background = sc.bg, onBackground = sc.ink,
            surface = sc.surface, onSurface = sc.ink, surfaceVariant = sc.bg, onSurfaceVariant = sc.muted,
            error = sc.demo, onError = Color.White,
            outline = sc.field, outlineVariant = sc.line,
        )
    } else {
        // Same mapping as the dark branch, except onPrimaryContainer is greenDark and onSecondary
        // is white, on top of light defaults.
        lightColorScheme(
            primary = sc.btn, onPrimary = Color.White, primaryContainer = sc.soft,
            onPrimaryContainer = sc.greenDark, secondary = sc.navy, onSecondary = Color.White,
            background = sc.bg, onBackground = sc.ink,
            surface = sc.surface, onSurface = sc.ink, surfaceVariant = sc.bg, onSurfaceVariant = sc.muted,
            error = sc.demo, onError = Color.White,
            outline = sc.field, outlineVariant = sc.line,
        )
    }
}

@Composable
fun Theme(darkTheme: Boolean, content: @Composable () -> Unit) {
    // The mode comes only from the caller's flag; nothing here reads the system setting.
    val colors = if (darkTheme) ScDark else ScLight
    CompositionLocalProvider(LocalScColors provides colors) {
        // The one chosen palette feeds both LocalScColors and colorScheme, so custom reads and
        // Material components always agree on light or dark.
        MaterialTheme(colorScheme = scheme(colors), shapes = ScShapes, typography = ScTypography, content = content)
    }
}
