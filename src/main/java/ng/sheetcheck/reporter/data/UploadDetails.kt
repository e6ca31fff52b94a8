package ng.sheetcheck.reporter.data

import android.os.Build
import java.util.Locale
import java.util.TimeZone
import ng.sheetcheck.reporter.BuildConfig

/** The structured details stored beside each report. */
object UploadDetails {

    /** The details as JSON, with this device's properties. */
    fun of(fix: Fix?, takenAt: Long): String = json(
        linkedMapOf(
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "android" to Build.VERSION.RELEASE,
            "sdk" to Build.VERSION.SDK_INT.toString(),
            "app" to BuildConfig.VERSION_NAME,
            "locale" to Locale.getDefault().toLanguageTag(),
            "timezone" to TimeZone.getDefault().id,
        ),
        fix,
        takenAt,
    )

    /** The same JSON from the given parts; null device values and fix fields are left out. */
    fun json(device: Map<String, String?>, fix: Fix?, takenAt: Long): String {
        // Null values are dropped before quoting, so the !! below never throws.
        val deviceJson = device.filterValues { it != null }
            .entries.joinToString(",") { "${quote(it.key)}:${quote(it.value!!)}" }
        // Each fix field is written only when non-null; a null fix gives an empty object.
        val fixJson = listOfNotNull(
            fix?.provider?.let { "\"provider\":${quote(it)}" },
            fix?.time?.let { "\"time\":$it" },
            fix?.mock?.let { "\"mock\":$it" },
        ).joinToString(",")
        // sent_at is added later by sentAt.
        return "{\"device\":{$deviceJson},\"fix\":{$fixJson},\"photo\":{\"taken\":$takenAt}}"
    }

    /** Adds the send time before the closing brace. */
    fun sentAt(meta: String, now: Long): String =
        meta.dropLast(1) + ",\"sent_at\":$now}"

    /** A JSON string -- `Build.MODEL` is device-chosen, so escaped, not interpolated. */
    private fun quote(s: String): String = buildString {
        append('"')
        // Values are cut to 80 characters before escaping, so one quoted value reaches at most 162
        // characters.
        s.take(80).forEach {
            when {
                // Quotes and backslashes are escaped so a value cannot end its JSON string early.
                it == '"' || it == '\\' -> append('\\').append(it)
                it.code < 0x20 -> append(' ')   // control characters become spaces
                else -> append(it)
            }
        }
        append('"')
    }
}
