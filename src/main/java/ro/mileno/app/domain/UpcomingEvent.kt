/*
 * Parses one server JSON object into an upcoming event.
 */
package ro.mileno.app.domain

import org.json.JSONObject

/**
 * An upcoming event.
 */
data class UpcomingEvent(
    val id: Int,
    val title: String,
    val eventDate: String,
) {
    companion object {
        /**
         * Throws JSONException when id or title is absent; a missing event_date becomes an empty
         * string.
         */
        fun from(o: JSONObject) = UpcomingEvent(
            id = o.getInt("id"),
            title = o.getString("title"),
            eventDate = o.optString("event_date"),
        )
    }
}
