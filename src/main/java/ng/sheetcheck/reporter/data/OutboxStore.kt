package ng.sheetcheck.reporter.data

/** Persistence for submissions. */
interface OutboxStore {
    /**
     * Returns a Long id, the key type that get and delete take.
     */
    fun insert(sheet: Sheet): Long
    fun update(sheet: Sheet)
    fun get(id: Long): Sheet?
    fun all(): List<Sheet>
    fun delete(id: Long)

    /** Total size in bytes of photos not yet sent. */
    fun unsentPhotoBytes(): Long

    /** Removes sheets that have been sent. Returns how many were purged. */
    fun clearSent(): Int
}
