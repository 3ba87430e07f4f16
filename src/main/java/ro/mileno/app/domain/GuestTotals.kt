/*
 * Builds an immutable record of aggregate guest figures from one JSON object.
 */
package ro.mileno.app.domain

import org.json.JSONObject

data class GuestTotals(
    val guests: Int,
    val photos: Int,
    val avg: Int,
    val new7d: Int,
    val mostActive: String?
) {
    companion object {
        /**
         * Never throws on missing keys: counts default to 0, and a most_active that is absent,
         * empty or the literal text null becomes Kotlin null.
         */
        fun from(o: JSONObject) = GuestTotals(
            guests = o.optInt("guests"),
            photos = o.optInt("photos"),
            avg = o.optInt("avg"),
            new7d = o.optInt("new_7d"),
            mostActive = o.optString("most_active").let { if (it.isEmpty() || it == "null") null else it }
        )
    }
}
