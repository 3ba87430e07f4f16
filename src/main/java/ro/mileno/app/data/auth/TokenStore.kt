/*
 * Keeps the access and refresh tokens in an encrypted preferences file whose master key and file
 * are created lazily on first use.
 */
package ro.mileno.app.data.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Stocheaza token-urile pe partea device-ului (encrypted SharedPreferences). */
class TokenStore(context: Context) {

    private val prefs: SharedPreferences by lazy {
        val key = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "mileno_auth",
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * Assigning null removes the key; apply updates the in-memory value at once and writes to disk
     * in the background.
     */
    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS, null)
        set(v) = prefs.edit().putString(KEY_ACCESS, v).apply()

    var refreshToken: String?
        get() = prefs.getString(KEY_REFRESH, null)
        set(v) = prefs.edit().putString(KEY_REFRESH, v).apply()

    /**
     * Wipes every entry in the file, both tokens included.
     */
    fun clear() = prefs.edit().clear().apply()

    /**
     * Only the access token counts, so a stored refresh token alone does not make a session.
     */
    val hasSession get() = accessToken != null

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
    }
}
