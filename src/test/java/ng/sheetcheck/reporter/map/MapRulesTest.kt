/*
 * Checks the map code on the plain JVM: MapCatalog reading gzipped maps, SvgPath rings and point
 * tests, and the bounds of Coverage and DemoCoverage.
 */
package ng.sheetcheck.reporter.map

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MapRulesTest {
    private fun gz(text: String) = ByteArrayOutputStream().also { GZIPOutputStream(it).use { g -> g.write(text.toByteArray()) } }.toByteArray()

    @Test
    fun catalogReadsTheSampleAndThrowsOnMissingOrMalformedMaps() {
        val catalog = MapCatalog { name -> File("src/main/assets", name).inputStream() }
        val lagos = catalog.map("24")
        assertEquals("Lagos" to 200f, lagos.name to lagos.width)
        assertEquals(listOf("01", "05"), lagos.lgas.map { it.code })
        assertEquals(listOf("24-05-01", "24-05-02"), lagos.wardsOf("05").map { it.key })
        assertEquals(listOf(false, true), lagos.wardsOf("05").map { it.approx })
        assertEquals(1, lagos.unmatched.size)
        assertTrue(runCatching { catalog.map("99") }.isFailure)
        // The catalog gets these bytes for any name; the JSON stops mid-object, so map must fail
        // rather than return a partial map.
        val broken = MapCatalog { ByteArrayInputStream(gz("""{"n":"X","lgas":[{"k":"01""")) }
        assertTrue(runCatching { broken.map("01") }.isFailure)
    }

    @Test
    fun ringsDropShortPathsAndContainsIsEvenOdd() {
        val rings = SvgPath.rings("M0 0L10 0L10 10L0 10Z M2,2 L8,2 L8,8 L2,8 Z M1 1L2 2Z M-1.5 0L-1 0L-1 1")
        // M1 1L2 2Z has only two points and is dropped; the last path keeps its three points even
        // without a closing Z.
        assertEquals(listOf(8, 8, 6), rings.map { it.size })
        assertEquals(-1.5f, rings[2][0])
        // A minus sign or a second dot starts a new number, so 10-5 reads as 10, -5 and .5.5 reads
        // as 0.5, 0.5.
        assertEquals(listOf(0f, 0f, 10f, -5f, 0.5f, 0.5f), SvgPath.rings("M0 0L10-5L.5.5Z")[0].toList())
        val square = rings.take(1)
        assertTrue(SvgPath.contains(square, 5f, 5f))
        assertFalse(SvgPath.contains(square, 11f, 5f))
        // Even-odd rule: a point inside both the square and its hole crosses two rings and counts
        // as outside.
        assertFalse("inside the hole", SvgPath.contains(rings.take(2), 5f, 5f))
        assertTrue(SvgPath.contains(rings.take(2), 1f, 5f))
    }

    @Test
    fun coverageStaysWithinZeroAndOne() {
        assertEquals(0f, Coverage.fraction(5, 0))
        assertEquals(0f, Coverage.fraction(-3, 10))
        assertEquals(0.5f, Coverage.fraction(5, 10))
        assertEquals(1f, Coverage.fraction(15, 10))
    }

    @Test
    fun demoCountsRepeatGrowAndNeverPassTheUnits() {
        for (key in listOf("01", "05", "24-05-02")) {
            // For each key, 201 steps over 7 units: the counts must repeat on a second call, never
            // fall, and reach exactly 7.
            val counts = (0..200).map { DemoCoverage.reported(key, 7, it) }
            assertEquals(counts, (0..200).map { DemoCoverage.reported(key, 7, it) })
            assertEquals(counts.sorted(), counts)
            assertEquals(7, counts.max())
        }
        assertTrue((1..9).map { DemoCoverage.reported("24-05-0$it", 100, 5) }.toSet().size > 1)
        assertEquals(0, DemoCoverage.reported("01", 0, 50))
    }
}
