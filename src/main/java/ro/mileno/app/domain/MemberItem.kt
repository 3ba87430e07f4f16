/*
 * Parses one member JSON object into an immutable record.
 */
package ro.mileno.app.domain

import org.json.JSONObject

data class MemberItem(
    val id: Int,
    val name: String,
    val email: String,
    val lastLogin: String?
) {
    companion object {
        /**
         * id, name and email are required and throw JSONException if absent, while an empty or
         * literal null last_login becomes Kotlin null.
         */
        fun from(o: JSONObject) = MemberItem(
            id = o.getInt("id"),
            name = o.getString("name"),
            email = o.getString("email"),
            lastLogin = o.optString("last_login").let { if (it.isEmpty() || it == "null") null else it }
        )
    }
}
