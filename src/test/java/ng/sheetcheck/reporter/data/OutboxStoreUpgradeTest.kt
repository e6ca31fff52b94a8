/*
 * Builds the outbox database by hand as each older schema version left it, then opens it through
 * SqliteOutboxStore. It checks that the old row reads back with the later fields at their defaults
 * and that those fields can be written. Each pass deletes the file first, so no version sees
 * another's table.
 */
package ng.sheetcheck.reporter.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutboxStoreUpgradeTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** The sheets table as schema versions 1 to 3 had it. */
    private val columns = mapOf(
        1 to "client_id TEXT NOT NULL UNIQUE, pu_code TEXT NOT NULL, pu_name TEXT NOT NULL, photo_path TEXT NOT NULL, " +
            "status TEXT NOT NULL, message TEXT, attempts INTEGER NOT NULL DEFAULT 0, next_try_at INTEGER NOT NULL DEFAULT 0, created_at INTEGER NOT NULL",
        2 to ", lat REAL, lon REAL, accuracy REAL",
        3 to ", election TEXT NOT NULL DEFAULT 'PRES', captured_at INTEGER NOT NULL DEFAULT 0",
    )

    @Test
    fun rowsOfEveryOlderSchemaReadBack() {
        for (version in 1..3) {
            context.deleteDatabase("outbox.db")
            // The raw open needs the databases folder to exist; the version set here tells the
            // store which upgrade steps it still has to run.
            SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("outbox.db").apply { parentFile!!.mkdirs() }, null).use { db ->
                db.execSQL("CREATE TABLE sheets(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + (1..version).joinToString("") { columns[it]!! } + ")")
                // Only version 1 columns are filled, so every later column takes its default or
                // null.
                db.execSQL("INSERT INTO sheets(client_id, pu_code, pu_name, photo_path, status, created_at) VALUES (?, ?, ?, ?, ?, ?)",
                    arrayOf<Any>("c$version", "06-08-01-002", "Town Hall", "", "WAITING", 5L))
                db.version = version
            }
            SqliteOutboxStore(context).use { store ->
                val sheet = store.all().single()
                assertEquals("c$version", sheet.clientId)
                assertEquals(SheetStatus.WAITING to "PRES", sheet.status to sheet.election)
                assertNull(sheet.lat)
                assertNull(sheet.meta)
                // No schema here has a meta column, so writing it and reading it back shows that
                // the upgrade added one.
                store.update(sheet.copy(meta = "{}", lat = 4.9))
                assertEquals("{}" to 4.9, store.get(sheet.id)!!.let { it.meta to it.lat })
            }
        }
    }
}
