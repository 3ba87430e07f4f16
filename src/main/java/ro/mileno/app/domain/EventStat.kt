/*
 * Maps one per-event statistics JSON object to an EventStat. Only "id" and "title" are required,
 * because getInt and getString throw when they are absent.
 */
package ro.mileno.app.domain

import org.json.JSONObject

data class EventStat(
    val id: Int,
    val title: String,
    val albums: Int,
    val photos: Int,
    val guests: Int,
    val size: String,
    val eventDate: String?,
    val state: String,
    val coverUrl: String?,
) {
    /**
     * Counts default to 0 and size to an empty string, unlike DashboardData, whose size falls back
     * to "0 B".
     */
    companion object {
        // optString yields "" for missing keys and "null" for JSON nulls; both become null here
        fun from(o: JSONObject) = EventStat(
            id = o.getInt("id"),
            title = o.getString("title"),
            albums = o.optInt("albums"),
            photos = o.optInt("photos"),
            guests = o.optInt("guests"),
            size = o.optString("size"),
            eventDate = o.optString("event_date").ifEmpty { null }.takeIf { it != "null" },
            state = o.optString("state", "active"),
            coverUrl = o.optString("cover_url").ifEmpty { null }.takeIf { it != "null" },
        )
    }
}
