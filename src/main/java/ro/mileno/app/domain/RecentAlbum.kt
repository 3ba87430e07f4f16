/*
 * Parses one server JSON object into a recent guest album, with an optional cover image address.
 */
package ro.mileno.app.domain

import org.json.JSONObject

/**
 * A recent guest album.
 */
data class RecentAlbum(
    val id: Int,
    val code: String,
    val title: String,
    val eventId: Int,
    val eventTitle: String,
    val photoCount: Int,
    val coverUrl: String?,
) {
    companion object {
        /**
         * Throws JSONException without id, code or title. coverUrl becomes null when the field is
         * missing, empty or reads as the text "null".
         */
        fun from(o: JSONObject) = RecentAlbum(
            id = o.getInt("id"),
            code = o.getString("code"),
            title = o.getString("title"),
            eventId = o.optInt("event_id"),
            eventTitle = o.optString("event_title"),
            photoCount = o.optInt("photo_count"),
            coverUrl = o.optString("cover_url").takeIf { it.isNotEmpty() && it != "null" },
        )
    }
}
