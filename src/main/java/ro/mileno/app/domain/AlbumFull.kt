/*
 * Builds an album record with its parent event's id and title from JSON, deriving open from the
 * active and upload flags, which default to true, so JSON omitting both yields an open album.
 */
package ro.mileno.app.domain

import org.json.JSONObject

/**
 * Album cu detaliile evenimentului căruia îi aparține.
 */
data class AlbumFull(
    val id: Int,
    val code: String,
    val title: String,
    val eventId: Int,
    val eventTitle: String,
    val isActive: Boolean,
    val allowUpload: Boolean,
    val photoCount: Int,
    val pendingCount: Int,
    val size: String,
    val coverUrl: String?,
    val shareUrl: String,
) {
    /** Album activ și cu upload pornit. */
    val open: Boolean get() = isActive && allowUpload

    companion object {
        /**
         * Missing id, code or title makes getInt or getString throw JSONException; other keys
         * default to 0 or empty text.
         */
        fun from(o: JSONObject): AlbumFull {
            // optString returns the text "null" for a JSON null, hence the check below.
            val cover = o.optString("cover_url")
            return AlbumFull(
                id = o.getInt("id"), code = o.getString("code"),
                title = o.getString("title"),
                eventId = o.optInt("event_id"), eventTitle = o.optString("event_title"),
                isActive = o.optBoolean("is_active", true),
                allowUpload = o.optBoolean("allow_upload", true),
                photoCount = o.optInt("photo_count"),
                pendingCount = o.optInt("pending_count"),
                size = o.optString("size", ""),
                // "" sau textul "null" înseamnă fără copertă
                coverUrl = cover.takeIf { it.isNotEmpty() && it != "null" },
                shareUrl = o.optString("share_url"),
            )
        }
    }
}
