/*
 * Turns a dashboard JSON object into totals plus lists of upcoming events and recent albums. Each
 * array element is handed to its own parser, and the lists keep the array order.
 */
package ro.mileno.app.domain

import org.json.JSONArray
import org.json.JSONObject

data class DashboardData(
    val eventsActive: Int,
    val eventsTotal: Int,
    val photos: Int,
    val guests: Int,
    val size: String,
    val upcoming: List<UpcomingEvent>,
    val recentAlbums: List<RecentAlbum>,
) {
    companion object {
        fun from(o: JSONObject): DashboardData {
            // "totals" is required: getJSONObject throws if it is missing, while the counts inside
            // it default to 0.
            val t = o.getJSONObject("totals")
            // A missing array becomes an empty one, so the list is empty instead of the parse
            // failing.
            val up = o.optJSONArray("upcoming") ?: JSONArray()
            val ra = o.optJSONArray("recent_albums") ?: JSONArray()
            return DashboardData(
                eventsActive = t.optInt("events_active"),
                eventsTotal = t.optInt("events_total"),
                photos = t.optInt("photos"),
                guests = t.optInt("guests"),
                size = t.optString("size", "0 B"),
                upcoming = (0 until up.length()).map { UpcomingEvent.from(up.getJSONObject(it)) },
                recentAlbums = (0 until ra.length()).map { RecentAlbum.from(ra.getJSONObject(it)) },
            )
        }
    }
}
