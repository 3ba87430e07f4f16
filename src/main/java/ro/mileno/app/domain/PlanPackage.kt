/*
 * Turns one shop JSON object into a photo pack. The pack has required key and label fields and an
 * optional list of bullet lines.
 */
package ro.mileno.app.domain

import org.json.JSONArray
import org.json.JSONObject

/** a photo pack on offer in the event shop. */
data class PlanPackage(
    val key: String,
    val label: String,
    val price: Int,
    val priceLabel: String,
    val tagline: String,
    val bullets: List<String>,
) {
    companion object {
        fun from(o: JSONObject): PlanPackage {
            // optJSONArray gives null when bullets is missing or is not an array, so both cases
            // end up as an empty bullet list.
            val b = o.optJSONArray("bullets") ?: JSONArray()
            // Missing key or label throws JSONException, while price defaults to 0 and the other
            // text fields to empty strings.
            return PlanPackage(
                key = o.getString("key"),
                label = o.getString("label"),
                price = o.optInt("price"),
                priceLabel = o.optString("price_label"),
                tagline = o.optString("tagline"),
                bullets = (0 until b.length()).map { b.getString(it) },
            )
        }
    }
}
