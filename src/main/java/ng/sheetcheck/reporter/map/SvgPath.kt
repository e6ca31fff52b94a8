package ng.sheetcheck.reporter.map

object SvgPath {

    /**
     * Flatten an SVG path `d` (M / L / Z only) into rings of
     * interleaved x,y floats. Rings with fewer than three points are dropped.
     */
    fun rings(d: String): List<FloatArray> {
        val rings = ArrayList<FloatArray>()
        var cur = ArrayList<Float>(64)

        fun flush() {
            // Six floats make three x,y pairs; anything shorter cannot enclose an area and is
            // discarded.
            if (cur.size >= 6) rings.add(cur.toFloatArray())
            cur = ArrayList(64)
        }

        var i = 0
        val n = d.length
        while (i < n) {
            val c = d[i]
            when {
                c == 'M' -> flush()
                c == 'L' -> {}
                c == 'Z' -> flush()
                c.isDigit() || c == '-' || c == '.' -> {
                    var j = i + 1
                    // A '-' or a second '.' starts the next number, as in "10-5" or ".5.5".
                    var dot = c == '.'
                    while (j < n && (d[j].isDigit() || d[j] == '.' && !dot)) { if (d[j] == '.') dot = true; j++ }
                    cur.add(d.substring(i, j).toFloat())
                    i = j
                    continue
                }
                else -> {} // separators, whitespace and any other character
            }
            i++
        }
        // Closes the final ring when the path does not end with Z.
        flush()
        return rings
    }

    /** Even-odd point-in-polygon across multiple rings. */
    fun contains(rings: List<FloatArray>, x: Float, y: Float): Boolean {
        // Parity is shared across all rings, so a ring lying inside another counts as a hole.
        var inside = false
        for (r in rings) {
            // Start j at the last point so the closing edge back to the first point is tested.
            var j = r.size - 2
            var i = 0
            while (i < r.size) {
                val xi = r[i]; val yi = r[i + 1]
                val xj = r[j]; val yj = r[j + 1]
                // The && short-circuits, so the division runs only when yi and yj differ.
                val cross = ((yi > y) != (yj > y)) &&
                    (x < (xj - xi) * (y - yi) / (yj - yi) + xi)
                if (cross) inside = !inside
                j = i
                i += 2
            }
        }
        return inside
    }
}
