package ng.sheetcheck.reporter.data

import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DirectoryRulesTest {
    private var opened = 0
    private val catalog = PuCatalog { name -> opened++; File("src/main/assets", name).inputStream() }

    @Test
    fun catalogReadsTheSampleAndRefusesWhatItLacks() {
        assertEquals(listOf("06", "24"), catalog.states().map { it.code })
        assertNull(catalog.state("99"))                  // missing asset
        assertNull(catalog.locate("24-05-02"))           // three parts
        assertNull(catalog.locate("24-99-01-001"))       // no such LGA
        assertNull(catalog.locate("24-01-01-009"))       // no such unit in the ward
        // Ward 02 exists in LGA 01 and 05: the code is matched within the LGA given.
        assertEquals("Ijora", catalog.locate("24-05-02-001")!!.ward.name)
        assertEquals("Orile Agege", catalog.locate("24-01-02-001")!!.ward.name)
        val before = opened
        catalog.state("24")
        assertEquals("a parsed state is cached", before, opened)
    }

    @Test
    fun codeParserPadsAndRefuses() {
        assertEquals("06-12-01-002", CodeParser.normalize(" 6 / 12-1.2 "))
        assertEquals("24-05-03-012", CodeParser.normalize("24 05 03 012"))
        assertNull(CodeParser.normalize("6-12-1"))       // three parts
        assertNull(CodeParser.normalize("6-12-1-2-3"))   // five parts
        assertNull(CodeParser.normalize("123-1-1-1"))    // state wider than 2
        assertNull(CodeParser.normalize("1-1-1-1234"))   // unit wider than 3
        assertNull(CodeParser.normalize("6-1a-1-2"))     // not digits
        assertNull(CodeParser.normalize("6-+1-1-2"))
    }
}
