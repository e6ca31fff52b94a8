/*
 * A pull-style reader that walks a JSON string with one shared cursor, returning names, strings
 * and integers as the caller asks for them. The caller drives the structure: beginObject, then
 * while hasNext, nextName followed by one value read or skipValue, then endObject. Commas are not
 * consumed by the end of a value; the next begin, name or value call skips them. Any structural
 * mismatch throws IllegalStateException.
 */
package ng.sheetcheck.reporter.data

/**
 * A tiny, forgiving JSON reader.
 *
 * It does not try to recover from malformed input. It does tolerate whitespace and
 * the common string escapes.
 */
class MiniJson(private val text: String) {

    /**
     * Index of the next unread character; every read advances it, and only peek looks ahead using
     * its own copy.
     */
    private var at = 0

    fun beginObject() { skipSeparator(); expect('{') }
    fun endObject() { skipSpace(); expect('}') }
    fun beginArray() { skipSeparator(); expect('[') }
    fun endArray() { skipSpace(); expect(']') }

    fun hasNext(): Boolean {
        skipSpace()
        // A pending comma counts as another element, because the next read skips it.
        return at < text.length && text[at] != '}' && text[at] != ']'
    }

    fun nextName(): String {
        skipSeparator()
        val name = readString()
        skipSpace()
        expect(':')
        return name
    }

    fun nextString(): String {
        skipSeparator()
        return readString()
    }

    fun nextInt(): Int {
        skipSeparator()
        // Only an optional minus and digits are consumed, so "12.5" yields 12 and leaves ".5",
        // while no digits, a lone "-" or an overflow yields 0.
        val start = at
        if (at < text.length && text[at] == '-') at++
        while (at < text.length && text[at].isDigit()) at++
        return text.substring(start, at).toIntOrNull() ?: 0
    }

    /** Peeks the next non-space token without consuming it. */
    fun peek(): Char {
        var j = at
        while (j < text.length && text[j].isWhitespace()) j++
        if (j < text.length && text[j] == ',') {
            j++
            while (j < text.length && text[j].isWhitespace()) j++
        }
        return if (j < text.length) text[j] else '\u0000'
    }

    /**
     * Consumes one value of any type and discards it.
     */
    fun skipValue() {
        skipSeparator()
        if (at >= text.length) return
        when (val c = text[at]) {
            '{' -> { beginObject(); while (hasNext()) { nextName(); skipValue() }; endObject() }
            '[' -> { beginArray(); while (hasNext()) skipValue(); endArray() }
            '"' -> readString()
            't' -> at += 4
            'f' -> at += 5
            'n' -> at += 4
            else -> {
                // numbers: consume until a token boundary
                while (at < text.length && isNumberChar(text[at])) at++
            }
        }
    }

    private fun isNumberChar(c: Char) =
        c.isDigit() || c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E'

    private fun skipSpace() {
        while (at < text.length && text[at].isWhitespace()) at++
    }

    /** Skips whitespace and one optional comma, so containers do not need to consume them. */
    private fun skipSeparator() {
        skipSpace()
        if (at < text.length && text[at] == ',') {
            at++
            skipSpace()
        }
    }

    private fun expect(c: Char) {
        // check throws IllegalStateException with the offset, ending the parse.
        check(at < text.length && text[at] == c) { "expected '$c' at $at" }
        at++
    }

    private fun readString(): String {
        check(at < text.length && text[at] == '"') { "expected a string at $at" }
        at++
        val out = StringBuilder()
        while (at < text.length) {
            val c = text[at]
            when {
                c == '"' -> { at++; return out.toString() }
                c == '\\' -> {
                    at++
                    if (at >= text.length) break
                    when (val e = text[at]) {
                        'b' -> out.append('\b')
                        'f' -> out.append('\u000C')
                        'n' -> out.append('\n')
                        'r' -> out.append('\r')
                        't' -> out.append('\t')
                        'u' -> {
                            out.append(text.substring(at + 1, minOf(at + 5, text.length)).toIntOrNull(16)?.toChar() ?: ' ')
                            at += 4
                        }
                        else -> out.append(e)
                    }
                    at++
                }
                else -> { out.append(c); at++ }
            }
        }
        // Reached when the text ends inside a string, including just after a backslash.
        error("unterminated string")
    }
}
