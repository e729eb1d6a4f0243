/*
 * Checks PointStore as a queue: add appends rows, count reports how many there are, peek reads the
 * oldest rows first without removing them, and deleteUpTo removes rows up to and including a given
 * id. Each test starts from an empty store because the one instance is shared by all tests.
 */
package com.briviza.fleettracker

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PointStoreTest {
    private val store = PointStore.get(RuntimeEnvironment.getApplication())

    // PointStore.get keeps one instance for the whole run, so each test empties it first.
    @Before
    fun empty() {
        // Peeking Int.MAX_VALUE reads every row, and deleting up to the last id clears them all;
        // on an empty store lastOrNull gives null and nothing is deleted.
        store.peek(Int.MAX_VALUE).lastOrNull()?.let { store.deleteUpTo(it.id) }
    }

    @Test
    fun addCountsAndPeeksOldestFirstWithEveryField() {
        store.add("p", 1000L, 52.5, 13.4, 8.5f, 90f, 4f)
        store.add("h", 2000L, 52.6, 13.5, 9.5f, 180f, 5f, 0.6f, "brake")
        store.add("p", 3000L, 52.7, 13.6, 0f, 0f, 6f)
        assertEquals(3L, store.count())

        val rows = store.peek(2)
        assertEquals(2, rows.size)
        val (a, b) = rows
        assertEquals(PointStore.Row(a.id, "p", 1000L, 52.5, 13.4, 8.5f, 90f, 4f, 0f, null), a)
        assertEquals(PointStore.Row(b.id, "h", 2000L, 52.6, 13.5, 9.5f, 180f, 5f, 0.6f, "brake"), b)
    }

    @Test
    fun deleteUpToIsInclusiveAndKeepsLaterRows() {
        repeat(3) { store.add("p", it.toLong(), 0.0, 0.0, 0f, 0f, 0f) }
        val batch = store.peek(2)
        // Added after the peek, so its id is later than the batch's and it must survive the
        // delete.
        store.add("p", 9L, 0.0, 0.0, 0f, 0f, 0f)
        store.deleteUpTo(batch.last().id)
        val left = store.peek(10)
        // Timestamps 0 and 1 were in the batch; 2 was never peeked and 9 came after it.
        assertEquals(listOf(2L, 9L), left.map { it.ts })
        assertEquals(2L, store.count())
    }
}
