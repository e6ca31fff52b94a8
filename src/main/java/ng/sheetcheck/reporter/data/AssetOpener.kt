package ng.sheetcheck.reporter.data

import java.io.IOException
import java.io.InputStream

/**
 * Opens a file bundled with the app.
 */
fun interface AssetOpener {
    /** [name] is the path of the file to open. */
    @Throws(IOException::class)
    fun open(name: String): InputStream
}
