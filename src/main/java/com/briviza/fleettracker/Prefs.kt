/*
 * Wraps one private SharedPreferences file in typed properties. Each getter supplies a default
 * when its key is absent, and each setter writes asynchronously through apply. Text settings are
 * trimmed on write, and the server URL also loses trailing slashes. Besides configuration, it
 * holds upload, error and fix status, a generated device id, and the SHA-256 helper used for the
 * PIN hash.
 */
package com.briviza.fleettracker

import android.content.Context
import java.security.MessageDigest
import java.util.UUID

/** Persisted app settings. Server URL + key + PIN live on-device. */
class Prefs(ctx: Context) {
    private val p = ctx.applicationContext.getSharedPreferences("sdx_fleet", Context.MODE_PRIVATE)

    var serverUrl: String
        get() = p.getString("url", "") ?: ""
        set(v) = p.edit().putString("url", v.trim().trimEnd('/')).apply()

    var deviceKey: String
        get() = p.getString("key", "") ?: ""
        set(v) = p.edit().putString("key", v.trim()).apply()

    var name: String
        get() = p.getString("name", "") ?: ""
        set(v) = p.edit().putString("name", v.trim()).apply()

    var tracking: Boolean
        get() = p.getBoolean("tracking", false)
        set(v) = p.edit().putBoolean("tracking", v).apply()

    /** SHA-256 hash of the PIN; defaults to the hash of "0000". */
    var pinHash: String
        get() = p.getString("pin_hash", sha256("0000")) ?: sha256("0000")
        set(v) = p.edit().putString("pin_hash", v).apply()

    /** Intervals in seconds. */
    var intervalSec: Int
        get() = p.getInt("interval", 30)
        set(v) = p.edit().putInt("interval", v).apply()
    /**
     * The defaults of 30 and 120 apply until a value is set. Setters store whatever they receive,
     * since no range is checked here.
     */
    var stationarySec: Int
        get() = p.getInt("stationary", 120)
        set(v) = p.edit().putInt("stationary", v).apply()

    var harshEnabled: Boolean
        get() = p.getBoolean("harsh_on", true)
        set(v) = p.edit().putBoolean("harsh_on", v).apply()
    var harshG: Float
        get() = p.getFloat("harsh_g", 0.45f)
        set(v) = p.edit().putFloat("harsh_g", v).apply()

    // runtime status
    var lastUploadOk: Long
        get() = p.getLong("last_ok", 0)
        set(v) = p.edit().putLong("last_ok", v).apply()
    var lastError: String
        get() = p.getString("last_err", "") ?: ""
        set(v) = p.edit().putString("last_err", v).apply()
    var lastFix: Long
        get() = p.getLong("last_fix", 0)
        set(v) = p.edit().putLong("last_fix", v).apply()
    /**
     * The first read creates and stores a random UUID, and later reads return that same value.
     */
    val deviceId: String
        get() = p.getString("device_id", null) ?: run {
            val v = UUID.randomUUID().toString(); p.edit().putString("device_id", v).apply(); v
        }

    /**
     * All three settings are needed, and a URL with any scheme other than https counts as
     * unconfigured.
     */
    fun isConfigured(): Boolean =
        serverUrl.startsWith("https://") && deviceKey.isNotEmpty() && name.isNotEmpty()

    companion object {
        // Each digest byte becomes two lowercase hex digits, giving a 64-character string;
        // Kotlin's toByteArray encodes the text as UTF-8.
        fun sha256(s: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
