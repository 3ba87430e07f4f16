/*
 * Builds one account album entry from JSON; unlike AlbumFull it holds moderation and password
 * flags, defaulting to false, while active and upload flags default to true.
 */
package ro.mileno.app.domain

import org.json.JSONObject

/**
 * Album publicat de cont.
 */
data class AlbumItem(
    val id: Int,
    val code: String,
    val title: String,
    val isActive: Boolean,
    val allowUpload: Boolean,
    val moderation: Boolean,       // album cu aprobare foto
    val hasPassword: Boolean,      // album protejat cu parolă
    val photoCount: Int,
    val pendingCount: Int,         // foto în aşteptarea aprobării
    val shareUrl: String,
    val coverUrl: String?,
) {
    companion object {
        /**
         * Only id, code and title are required; their absence throws JSONException, while counts
         * fall back to 0.
         */
        fun from(o: JSONObject): AlbumItem {
            // Example: {"cover_url": null} reads as "null" and an absent key as "", and both end
            // as coverUrl = null.
            val cover = o.optString("cover_url")
            return AlbumItem(
                id = o.getInt("id"), code = o.getString("code"), title = o.getString("title"),
                isActive = o.optBoolean("is_active", true),
                allowUpload = o.optBoolean("allow_upload", true),
                moderation = o.optBoolean("moderation", false),
                hasPassword = o.optBoolean("has_password", false),
                photoCount = o.optInt("photo_count"),
                pendingCount = o.optInt("pending_count"),
                shareUrl = o.optString("share_url"),
                // "" sau textul "null" înseamnă fără copertă
                coverUrl = cover.takeIf { it.isNotEmpty() && it != "null" },
            )
        }
    }
}
