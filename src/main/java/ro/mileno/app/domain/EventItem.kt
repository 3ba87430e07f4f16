/*
 * Maps one event JSON object to an EventItem. Only "id" and "title" are mandatory, because getInt
 * and getString throw when either is absent.
 */
package ro.mileno.app.domain

import org.json.JSONObject

/**
 * daysLeft is null when days_left is missing or JSON null. A present but non-numeric value reads
 * as 0 through optInt.
 */
data class EventItem(
    val id: Int,
    val title: String,
    val eventDate: String?,
    val category: String?,
    val state: String,
    val daysLeft: Int?,
    val plan: String,
    val planLabel: String,
    val albumsCount: Int,
    val photoCount: Int,
    val maxAlbums: Int,
    val maxPhotos: Int,
    val coverUrl: String?,
) {
    /**
     * With no plan data in the payload, an event falls back to plan "free", label "Free", state
     * "active", 1 album and 50 photos.
     */
    companion object {
        // optString yields "" for missing keys and "null" for JSON nulls; both become null here
        fun from(o: JSONObject) = EventItem(
            id = o.getInt("id"),
            title = o.getString("title"),
            eventDate = o.optString("event_date").ifEmpty { null }.takeIf { it != "null" },
            category = o.optString("category").ifEmpty { null }.takeIf { it != "null" },
            state = o.optString("state", "active"),
            daysLeft = if (o.isNull("days_left")) null else o.optInt("days_left"),
            plan = o.optString("plan", "free"),
            planLabel = o.optString("plan_label", "Free"),
            albumsCount = o.optInt("albums_count"),
            photoCount = o.optInt("photo_count"),
            maxAlbums = o.optInt("max_albums", 1),
            maxPhotos = o.optInt("max_photos", 50),
            coverUrl = o.optString("cover_url").ifEmpty { null }.takeIf { it != "null" },
        )
    }
}
