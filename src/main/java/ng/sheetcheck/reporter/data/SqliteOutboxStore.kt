/*
 * Persists Sheet records in one SQLite table, mapping each Sheet field to a column through
 * toValues on write and back through toSheet on read. Rows are addressed by the _id key that
 * insert returns, and client_id must be unique across rows. Status is stored as the enum name, so
 * clearSent and unsentPhotoBytes can filter on it in SQL. The schema is at version 4: onCreate
 * builds it whole, and onUpgrade adds the newer columns to older database files.
 */
package ng.sheetcheck.reporter.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

// OutboxStore backed by a plain SQLiteOpenHelper with raw SQL.
class SqliteOutboxStore(context: Context) :
    SQLiteOpenHelper(context.applicationContext, "outbox.db", null, 4), OutboxStore {

    /**
     * Fresh installs get every column here and onUpgrade does not run for them, so a new column
     * must be added both here and in onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE sheets(
                _id INTEGER PRIMARY KEY AUTOINCREMENT,
                client_id TEXT NOT NULL UNIQUE,
                pu_code TEXT NOT NULL,
                pu_name TEXT NOT NULL,
                photo_path TEXT NOT NULL,
                status TEXT NOT NULL,
                message TEXT,
                attempts INTEGER NOT NULL DEFAULT 0,
                next_try_at INTEGER NOT NULL DEFAULT 0,
                created_at INTEGER NOT NULL,
                lat REAL,
                lon REAL,
                accuracy REAL,
                election TEXT NOT NULL DEFAULT 'PRES',
                captured_at INTEGER NOT NULL DEFAULT 0,
                meta TEXT)"""
        )
    }

    /**
     * Each block runs when the stored version is below its threshold, so a version 1 file gets all
     * six columns; reads look columns up by name, so the order they are added in does not matter.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 3) {
            // Existing rows take the defaults, so older sheets read back with election PRES and
            // capturedAt 0.
            db.execSQL("ALTER TABLE sheets ADD COLUMN election TEXT NOT NULL DEFAULT 'PRES'")
            db.execSQL("ALTER TABLE sheets ADD COLUMN captured_at INTEGER NOT NULL DEFAULT 0")
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE sheets ADD COLUMN meta TEXT")
        }
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE sheets ADD COLUMN lat REAL")
            db.execSQL("ALTER TABLE sheets ADD COLUMN lon REAL")
            db.execSQL("ALTER TABLE sheets ADD COLUMN accuracy REAL")
        }
    }

    /**
     * The id is not in toValues, so SQLite assigns it and insert returns it; a repeated clientId
     * breaks the UNIQUE rule and throws.
     */
    override fun insert(sheet: Sheet): Long =
        writableDatabase.insertOrThrow("sheets", null, sheet.toValues())

    override fun update(sheet: Sheet) {
        writableDatabase.update("sheets", sheet.toValues(), "_id = ?", arrayOf(sheet.id.toString()))
    }

    override fun get(id: Long): Sheet? = readableDatabase.query(
        "sheets", null, "_id = ?", arrayOf(id.toString()), null, null, null
    ).use { c -> if (c.moveToFirst()) c.toSheet() else null }

    /**
     * Rows come back oldest first by createdAt; an empty table gives an empty list.
     */
    override fun all(): List<Sheet> = readableDatabase.query(
        "sheets", null, null, null, null, null, "created_at ASC"
    ).use { c -> buildList { while (c.moveToNext()) add(c.toSheet()) } }

    override fun delete(id: Long) {
        writableDatabase.delete("sheets", "_id = ?", arrayOf(id.toString()))
    }

    /**
     * Removes only the rows and returns how many were deleted; this method does not touch the
     * photo files on disk.
     */
    override fun clearSent(): Int =
        writableDatabase.delete("sheets", "status = ?", arrayOf(SheetStatus.SENT.name))

    /**
     * Sums file sizes for WAITING, SENDING and NEEDS_FIX rows; File.length gives 0 for a missing
     * file, and blank paths are skipped.
     */
    override fun unsentPhotoBytes(): Long = readableDatabase.query(
        "sheets", arrayOf("photo_path"), "status != ?", arrayOf(SheetStatus.SENT.name), null, null, null
    ).use { c ->
        var total = 0L
        while (c.moveToNext()) c.getString(0).let { if (it.isNotEmpty()) total += File(it).length() }
        total
    }

    /**
     * Leaves out id, so insert lets SQLite choose it and update keeps the key only in its where
     * clause.
     */
    private fun Sheet.toValues() = ContentValues().apply {
        put("client_id", clientId)
        put("pu_code", puCode)
        put("pu_name", puName)
        put("photo_path", photoPath)
        put("status", status.name)
        put("message", message)
        put("attempts", attempts)
        put("next_try_at", nextTryAt)
        put("created_at", createdAt)
        put("lat", lat)
        put("lon", lon)
        put("accuracy", accuracy)
        put("election", election)
        put("captured_at", capturedAt)
        put("meta", meta)
    }

    // Unknown status strings fall back to NEEDS_FIX instead of failing the read.
    private fun Cursor.toSheet() = Sheet(
        id = getLong(getColumnIndexOrThrow("_id")),
        clientId = getString(getColumnIndexOrThrow("client_id")),
        puCode = getString(getColumnIndexOrThrow("pu_code")),
        puName = getString(getColumnIndexOrThrow("pu_name")),
        photoPath = getString(getColumnIndexOrThrow("photo_path")),
        status = runCatching { SheetStatus.valueOf(getString(getColumnIndexOrThrow("status"))) }
            .getOrDefault(SheetStatus.NEEDS_FIX),
        message = getString(getColumnIndexOrThrow("message")),
        attempts = getInt(getColumnIndexOrThrow("attempts")),
        nextTryAt = getLong(getColumnIndexOrThrow("next_try_at")),
        createdAt = getLong(getColumnIndexOrThrow("created_at")),
        lat = if (isNull(getColumnIndexOrThrow("lat"))) null else getDouble(getColumnIndexOrThrow("lat")),
        lon = if (isNull(getColumnIndexOrThrow("lon"))) null else getDouble(getColumnIndexOrThrow("lon")),
        accuracy = if (isNull(getColumnIndexOrThrow("accuracy"))) null else getFloat(getColumnIndexOrThrow("accuracy")),
        election = getString(getColumnIndexOrThrow("election")) ?: "PRES",
        capturedAt = getLong(getColumnIndexOrThrow("captured_at")),
        meta = getString(getColumnIndexOrThrow("meta")),
    )
}
