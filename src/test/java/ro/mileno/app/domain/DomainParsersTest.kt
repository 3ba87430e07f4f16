/*
 * Tests the domain types' from(JSONObject) parsers as one table. Each case pairs a parser with a
 * JSON object holding just its required fields, and with the value the parser must build. One test
 * checks the defaults filled in, and another removes each required key in turn and expects
 * JSONException. A third checks that a JSON null and the text "null" both read as null.
 */
package ro.mileno.app.domain

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DomainParsersTest {
    /** Each parser with an object holding only its required fields, and what the optional ones default to. */
    private val cases: List<Triple<(JSONObject) -> Any, String, Any>> = listOf(
        Triple(ActivityItem::from, """{"title":"T"}""", ActivityItem("", "T", "", "", 0)),
        Triple(AlbumFull::from, """{"id":1,"code":"C","title":"T"}""", AlbumFull(1, "C", "T", 0, "", true, true, 0, 0, "", null, "")),
        Triple(AlbumItem::from, """{"id":1,"code":"C","title":"T"}""", AlbumItem(1, "C", "T", true, true, false, false, 0, 0, "", null)),
        Triple(DashboardData::from, """{"totals":{}}""", DashboardData(0, 0, 0, 0, "0 B", emptyList(), emptyList())),
        Triple(EventItem::from, """{"id":1,"title":"T"}""", EventItem(1, "T", null, null, "active", null, "free", "Free", 0, 0, 1, 50, null)),
        Triple(EventStat::from, """{"id":1,"title":"T"}""", EventStat(1, "T", 0, 0, 0, "", null, "active", null)),
        Triple(GuestItem::from, """{"name":"N"}""", GuestItem("N", 0, 0, "", "", "")),
        Triple(GuestTotals::from, """{}""", GuestTotals(0, 0, 0, 0, null)),
        Triple(MemberItem::from, """{"id":1,"name":"N","email":"E"}""", MemberItem(1, "N", "E", null)),
        Triple(OrderItem::from, """{"id":1,"order_ref":"R"}""", OrderItem(1, "R", "", "", 0.0, "", null, null, null)),
        Triple(OwnerPhoto::from, """{"id":1,"thumb":"/t/1.jpg","disp":"https://cdn.example/p/1.jpg"}""",
            OwnerPhoto(1, "https://photos.example/t/1.jpg", "https://cdn.example/p/1.jpg", 0, 0, "", null, null)),
        Triple(PendingPhoto::from, """{"id":1,"thumb":"t"}""", PendingPhoto(1, "t", "invitat", "")),
        Triple(PlanPackage::from, """{"key":"k","label":"L"}""", PlanPackage("k", "L", 0, "", "", emptyList())),
        Triple(RecentAlbum::from, """{"id":1,"code":"C","title":"T"}""", RecentAlbum(1, "C", "T", 0, "", 0, null)),
        Triple(UpcomingEvent::from, """{"id":1,"title":"T"}""", UpcomingEvent(1, "T", "")),
    )

    @Test
    fun optionalFieldsFallBackToTheirDefaults() {
        // The JSON text is the failure message, so a mismatch names the parser's case.
        cases.forEach { (parse, json, expected) -> assertEquals(json, expected, parse(JSONObject(json))) }
    }

    @Test
    fun eachRequiredFieldIsEnforced() {
        // Every key in a case's JSON counts as required, so each one is removed from a fresh copy
        // in turn. DashboardData's case drops only totals, and GuestTotals' empty object has no
        // keys to drop.
        cases.forEach { (parse, json, _) ->
            JSONObject(json).keys().forEach { key ->
                assertThrows("$json without $key", JSONException::class.java) { parse(JSONObject(json).apply { remove(key) }) }
            }
        }
    }

    @Test
    fun jsonNullsAndTheTextNullReadAsAbsent() {
        // event_date and days_left are JSON null, while category and cover_url are the four-letter
        // text null; both forms must give a Kotlin null.
        val e = EventItem.from(JSONObject("""{"id":1,"title":"T","event_date":null,"category":"null","days_left":null,"cover_url":"null"}"""))
        assertEquals(listOf(null, null, null, null), listOf(e.eventDate, e.category, e.daysLeft, e.coverUrl))
        val o = OrderItem.from(JSONObject("""{"id":1,"order_ref":"R","applied_event_id":null,"paid_at":"null","message":null}"""))
        assertEquals(listOf(null, null, null), listOf(o.appliedEventId, o.paidAt, o.message))
        assertEquals(null, AlbumItem.from(JSONObject("""{"id":1,"code":"C","title":"T","cover_url":"null"}""")).coverUrl)
        assertEquals(null, GuestTotals.from(JSONObject("""{"most_active":null}""")).mostActive)
    }
}
