package ng.sheetcheck.reporter.upload

/**
 * Tiny JSON reader for flat `{ "key": "value", "key2": "value2" }` responses.
 *
 * It looks a key up by name (checking the `"key":` shape, so a key that happens to appear
 * as the *value* of another field doesn't match) and returns its value. It is
 * deliberately limited: it does not do nested objects, arrays of values, or types — only
 * flat string/boolean fields are read.
 */
internal object FlatJson {

    /** Returns the string value of `key`, or null if absent/not a string. */
    fun string(body: String, key: String): String? {
        // Null when the key is missing or appears only as the value of another field.
        val start = valueStart(body, key) ?: return null
        // Only quoted values count; numbers, null, objects, or a key ending the body give null.
        if (start >= body.length || body[start] != '"') return null
        return readString(body, start).first
    }

    /** Returns the boolean value of `key`, or null if absent/not a boolean. */
    fun bool(body: String, key: String): Boolean? {
        val start = valueStart(body, key) ?: return null
        return when {
            // Prefix comparison at the value start; the character after the literal is not
            // checked.
            body.startsWith("true", start) -> true
            body.startsWith("false", start) -> false
            else -> null
        }
    }

    /** Index where the value for `key` starts (just after `"key" :` and whitespace), or null. */
    private fun valueStart(body: String, key: String): Int? {
        // The quotes in the needle stop "key" matching inside a longer name such as "mykey".
        val needle = "\"$key\""
        var from = 0
        while (true) {
            val keyAt = body.indexOf(needle, from)
            if (keyAt < 0) return null
            var i = keyAt + needle.length
            while (i < body.length && body[i].isWhitespace()) i++
            if (i < body.length && body[i] == ':') {
                i++
                while (i < body.length && body[i].isWhitespace()) i++
                return i
            }
            // Restarting one past the hit guarantees progress, so the loop always ends.
            from = keyAt + 1 // the key appeared as a value of another field; keep looking
        }
    }

    /** Reads a JSON string starting at `body[start] == '"'`. Returns (value, indexAfterClosingQuote). */
    private fun readString(body: String, start: Int): Pair<String, Int> {
        val out = StringBuilder()
        var i = start + 1
        while (i < body.length) {
            val c = body[i]
            when {
                c == '"' -> return out.toString() to (i + 1)
                c == '\\' -> {
                    // A trailing backslash ends the read without being appended
                    if (i + 1 >= body.length) return out.toString() to i
                    when (val esc = body[i + 1]) {
                        'n' -> out.append('\n')
                        't' -> out.append('\t')
                        'r' -> out.append('\r')
                        'b' -> out.append('\b')
                        'f' -> out.append('\u000C')
                        'u' -> {
                            val code = body.substring(i + 2, minOf(i + 6, body.length)).toIntOrNull(16)
                            out.append(code?.toChar() ?: ' ')
                            // Skips six characters even when fewer hex digits were present.
                            i += 6
                            continue
                        }
                        else -> out.append(esc) // \" \\ \/ and anything unknown
                    }
                    i += 2
                }
                else -> {
                    out.append(c)
                    i++
                }
            }
        }
        // No closing quote: returns what was read, with the index at body.length.
        return out.toString() to i
    }
}
