package ng.sheetcheck.reporter.upload

import java.io.IOException
import ng.sheetcheck.reporter.data.Sheet

/** The upload seam — [UploadClient] is the real implementation. */
interface Uploader {
    /**
     * Java callers must catch IOException; Kotlin callers are not forced to.
     */
    @Throws(IOException::class)
    fun upload(sheet: Sheet, access: String): UploadResult
}
