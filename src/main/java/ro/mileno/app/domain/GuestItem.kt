/*
 * Maps one JSON object describing a guest onto an immutable record through the companion factory.
 */
package ro.mileno.app.domain

import org.json.JSONObject

data class GuestItem(
    val name: String,
    val photos: Int,
    val albums: Int,
    val size: String,
    val first: String,
    val last: String
) {
    companion object {
        /**
         * Throws JSONException when name is absent, while missing counts become 0 and missing
         * texts become empty strings.
         */
        fun from(o: JSONObject) = GuestItem(
            name = o.getString("name"),
            photos = o.optInt("photos"),
            albums = o.optInt("albums"),
            size = o.optString("size"),
            first = o.optString("first"),
            last = o.optString("last")
        )
    }
}
