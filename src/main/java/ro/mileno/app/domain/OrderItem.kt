/*
 * Parses one order JSON object into an immutable record and derives two status flags from its
 * fields.
 */
package ro.mileno.app.domain

import org.json.JSONObject

data class OrderItem(
    val id: Int,
    val orderRef: String,
    val planKey: String,
    val planLabel: String,
    val amount: Double,
    val status: String,
    val appliedEventId: Int?,
    val paidAt: String?,
    val message: String?
) {
    /**
     * A paid order not yet applied to any event counts as credit, so status paid with
     * applied_event_id null gives true, and any other status gives false.
     */
    val isCredit: Boolean get() = status == "paid" && appliedEventId == null
    val isPending: Boolean get() = status == "pending"

    companion object {
        /**
         * id and order_ref are required, isNull treats a missing and a JSON-null applied_event_id
         * alike, and amount defaults to 0.0.
         */
        fun from(o: JSONObject) = OrderItem(
            id = o.getInt("id"),
            orderRef = o.getString("order_ref"),
            planKey = o.optString("plan_key"),
            planLabel = o.optString("plan_label"),
            amount = o.optDouble("amount", 0.0),
            status = o.optString("status"),
            appliedEventId = if (o.isNull("applied_event_id")) null else o.optInt("applied_event_id"),
            paidAt = o.optString("paid_at").takeIf { it.isNotEmpty() && it != "null" },
            message = o.optString("message").let { if (it.isEmpty() || it == "null") null else it }
        )
    }
}
