/*
 * Parses one server JSON object into a photo awaiting organiser approval; thumb is kept exactly as
 * received.
 */
package ro.mileno.app.domain

import org.json.JSONObject

/** a photo awaiting organiser approval. */
data class PendingPhoto(
    val id: Long,
    val thumb: String,
    val uploader: String,
    val size: String,
) {
    companion object {
        /**
         * Throws JSONException when id or thumb is missing; a missing uploader falls back to
         * "invitat".
         */
        fun from(o: JSONObject) = PendingPhoto(
            id = o.getLong("id"),
            thumb = o.getString("thumb"),
            uploader = o.optString("uploader", "invitat"),
            size = o.optString("size"),
        )
    }
}
