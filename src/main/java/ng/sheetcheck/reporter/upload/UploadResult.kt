package ng.sheetcheck.reporter.upload

/**
 * What happened to one upload attempt - and what the queue should do about
 * it. Every distinct server answer maps to exactly one case, so the worker
 * never has to re-derive the meaning of a status code.
 */
sealed class UploadResult {

    /** The server accepted the upload. */
    data class Success(
        val message: String,
        val puCode: String,
        val puName: String,
    ) : UploadResult()

    /**
     * The network failed, the server timed out, or the server errored
     * (5xx). Back off and try again - the failure is not about the sheet.
     */
    data class Retryable(val message: String) : UploadResult()

    /**
     * The sheet itself can't be sent as it stands. A human has to fix
     * something before there is any point retrying.
     */
    data class NeedsFix(val message: String) : UploadResult()

    /** The access code was rejected. */
    data class AccessRejected(val message: String) : UploadResult()

    /** An unexpected, non-retryable dead end (e.g. a malformed request). */
    data class Fatal(val message: String) : UploadResult()
}
