/*
 * Theme choice; SYSTEM makes MainActivity follow the device dark setting.
 */
package ng.sheetcheck.reporter

enum class ThemeMode { SYSTEM, LIGHT, DARK }
