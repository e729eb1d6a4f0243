/*
 * Checks Prefs: the defaults on a first instance, that setters trim input and persist it so a
 * second Prefs on the same Context reads it back, what isConfigured requires, the default PIN
 * hash, and that deviceId stays the same across instances.
 */
package com.briviza.fleettracker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun settingsHaveDefaultsAreTrimmedAndPersist() {
        val p = Prefs(ctx)
        assertEquals("", p.serverUrl); assertEquals("", p.deviceKey); assertEquals("", p.name)
        assertFalse(p.tracking)
        assertEquals(30, p.intervalSec); assertEquals(120, p.stationarySec)
        assertTrue(p.harshEnabled); assertEquals(0.45f, p.harshG, 0f)

        // Both the surrounding spaces and the two trailing slashes are dropped when the value is
        // stored.
        p.serverUrl = "  https://fleet.example/api// "
        p.deviceKey = " k1 "
        p.name = " Van 7 "
        p.intervalSec = 10
        // Reading through a fresh Prefs shows the values were persisted, not just held by the
        // first object.
        val again = Prefs(ctx)
        assertEquals("https://fleet.example/api", again.serverUrl)
        assertEquals("k1", again.deviceKey)
        assertEquals("Van 7", again.name)
        assertEquals(10, again.intervalSec)
    }

    @Test
    fun isConfiguredNeedsHttpsKeyAndName() {
        val p = Prefs(ctx)
        p.serverUrl = "https://fleet.example"; p.deviceKey = "k"; p.name = "n"
        assertTrue(p.isConfigured())
        // Plain http fails even though the key and name are still set.
        p.serverUrl = "http://fleet.example"
        assertFalse(p.isConfigured())
        // A name that is only a space counts as missing, since the setter trims it.
        p.serverUrl = "https://fleet.example"; p.name = " "
        assertFalse(p.isConfigured())
    }

    @Test
    fun pinHashDefaultsToSha256Of0000() {
        assertEquals(Prefs.sha256("0000"), Prefs(ctx).pinHash)
        // Pins the output format of sha256 to a fixed 64-character lowercase hex digest for a
        // known input.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Prefs.sha256("abc"))
    }

    @Test
    fun deviceIdIsStable() {
        val id = Prefs(ctx).deviceId
        // A second Prefs returns the same id, so the id is stored rather than made anew each time.
        assertEquals(id, Prefs(ctx).deviceId)
        assertEquals(36, id.length)
    }
}
