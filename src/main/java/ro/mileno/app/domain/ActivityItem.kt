/*
 * Maps one JSON activity entry to an immutable record; only title is required, other keys fall
 * back to empty text or 0.
 */
package ro.mileno.app.domain

import org.json.JSONObject

/**
 * Element din activitatea contului: { type, title, sub, when, event_id }.
 */
data class ActivityItem(
    val type: String,
    val title: String,
    val sub: String,
    val whenAt: String,   // "" când lipsește
    val eventId: Int,
) {
    companion object {
        /**
         * A missing title throws JSONException from getString.
         */
        fun from(o: JSONObject): ActivityItem = ActivityItem(
            type = o.optString("type"),
            title = o.getString("title"),
            sub = o.optString("sub"),
            whenAt = o.optString("when"),
            eventId = o.optInt("event_id"),
        )
    }
}
