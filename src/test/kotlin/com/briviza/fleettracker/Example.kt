/*
 * Configures the settings, queues three points, then reads back the two oldest and deletes them,
 * printing each step; Robolectric supplies the Context.
 */
package com.briviza.fleettracker

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The example: Robolectric plays the host and hands in the Context. Run with `mvn -B test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val ctx = RuntimeEnvironment.getApplication()
        val prefs = Prefs(ctx)
        prefs.serverUrl = "https://fleet.example/"
        prefs.deviceKey = "demo-key"
        prefs.name = "Van 7"
        // PrefsTest shows that isConfigured needs an https URL plus a non-blank key and name, all
        // of which are set here.
        println("configured: ${prefs.isConfigured()} (${prefs.serverUrl}, device ${prefs.deviceId})")

        val store = PointStore.get(ctx)
        val now = System.currentTimeMillis()
        store.add("p", now, 52.520, 13.405, 12.5f, 90f, 5f)
        // Only this row passes the extra float and label; PointStoreTest shows rows that leave
        // them off store 0f and null.
        store.add("h", now + 1000, 52.521, 13.406, 3f, 92f, 5f, 0.6f, "harsh braking")
        store.add("p", now + 2000, 52.522, 13.407, 8f, 95f, 4f)

        val batch = store.peek(2)
        batch.forEach { println("peeked: $it") }
        // deleteUpTo also removes the row with the given id, so both peeked rows go and one point
        // is left.
        store.deleteUpTo(batch.last().id)
        println("left in queue: ${store.count()}")
    }
}
