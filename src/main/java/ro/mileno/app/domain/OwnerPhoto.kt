package ro.mileno.app.domain

import org.json.JSONObject

/** a photo as it shows in the organiser's feed. */
data class OwnerPhoto(
    val id: Long,
    val thumb: String,   // absolute thumbnail URL
    val disp: String,    // absolute display URL
    val w: Int,
    val h: Int,
    val size: String,
    val uploader: String?,
    val createdAt: String?,
) {
    companion object {
        // relative paths from the server are resolved against the site root
        private fun abs(p: String): String =
            if (p.startsWith("http")) p else "https://photos.example$p"

        /**
         * Throws JSONException when id, thumb or disp is missing; w and h default to 0. A blank or
         * "null" uploader or created_at becomes null.
         */
        fun from(o: JSONObject) = OwnerPhoto(
            id = o.getLong("id"),
            thumb = abs(o.getString("thumb")),
            disp = abs(o.getString("disp")),
            w = o.optInt("w"),
            h = o.optInt("h"),
            size = o.optString("size"),
            uploader = o.optString("uploader").takeIf { it.isNotEmpty() && it != "null" },
            createdAt = o.optString("created_at").takeIf { it.isNotEmpty() && it != "null" },
        )
    }
}
