/*
 * Buffers tracked points in an SQLite table so they survive restarts until uploaded. Producers
 * call add, while an uploader reads the oldest rows with peek, sends them, then calls deleteUpTo
 * with the highest id it sent. AUTOINCREMENT never reuses an id, so id order is insertion order.
 * Every public method synchronizes on the one instance handed out by get, so reads, deletes and
 * inserts never interleave.
 */
package com.briviza.fleettracker

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Durable SQLite queue of tracked points. A single monotonically increasing
 * id lets callers delete strictly up to the last uploaded row.
 */
class PointStore private constructor(ctx: Context) :
    SQLiteOpenHelper(ctx.applicationContext, "queue.db", null, 1) {

    /**
     * Only kind and ts are required; the position and sensor columns may be NULL.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE q (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "kind TEXT NOT NULL," +
            "ts INTEGER NOT NULL," +
            "lat REAL, lng REAL, speed REAL, bearing REAL, acc REAL," +
            "g REAL, note TEXT)"
        )
    }

    /**
     * Left empty: with the version fixed at 1 this is not invoked.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    @Synchronized
    fun add(kind: String, ts: Long, lat: Double, lng: Double, speed: Float,
            bearing: Float, acc: Float, g: Float = 0f, note: String? = null) {
        val cv = ContentValues().apply {
            put("kind", kind); put("ts", ts); put("lat", lat); put("lng", lng)
            put("speed", speed); put("bearing", bearing); put("acc", acc)
            // A null note is not put, so the column stays NULL and peek maps it back to null.
            put("g", g); if (note != null) put("note", note)
        }
        writableDatabase.insert("q", null, cv)
        // Safety cap, checked on roughly one insert in 200: drop 'p' rows older than the newest 200000 rows.
        if (System.nanoTime() % 200 == 0L) {
            // Only 'p' rows are removed, so other kinds stay past the cap. The subquery ranks rows
            // of every kind when picking the newest 200000.
            writableDatabase.execSQL(
                "DELETE FROM q WHERE kind='p' AND id NOT IN " +
                "(SELECT id FROM q ORDER BY id DESC LIMIT 200000)"
            )
        }
    }

    data class Row(val id: Long, val kind: String, val ts: Long,
                   val lat: Double, val lng: Double, val speed: Float,
                   val bearing: Float, val acc: Float, val g: Float, val note: String?)

    /**
     * Returns at most limit rows, oldest first; the last Row's id is the value a caller passes
     * to deleteUpTo.
     */
    @Synchronized
    fun peek(limit: Int): List<Row> {
        val out = ArrayList<Row>()
        readableDatabase.rawQuery(
            "SELECT id,kind,ts,lat,lng,speed,bearing,acc,g,note FROM q ORDER BY id LIMIT ?",
            arrayOf(limit.toString())
        ).use { c ->
            while (c.moveToNext()) out.add(
                Row(c.getLong(0), c.getString(1), c.getLong(2), c.getDouble(3),
                    c.getDouble(4), c.getFloat(5), c.getFloat(6), c.getFloat(7),
                    c.getFloat(8), if (c.isNull(9)) null else c.getString(9))
            )
        }
        return out
    }

    @Synchronized
    fun deleteUpTo(maxId: Long) {
        // The bound is inclusive: deleteUpTo(57) removes ids up to and including 57. A row
        // inserted after the peek has a larger id, so it survives.
        writableDatabase.delete("q", "id <= ?", arrayOf(maxId.toString()))
    }

    @Synchronized
    fun count(): Long =
        DatabaseUtils.queryNumEntries(readableDatabase, "q")

    companion object {
        @Volatile private var inst: PointStore? = null
        // Double-checked locking: once inst is set, the volatile read skips the lock. The helper
        // receives applicationContext, so no Activity is retained.
        fun get(ctx: Context): PointStore =
            inst ?: synchronized(this) { inst ?: PointStore(ctx).also { inst = it } }
    }
}
