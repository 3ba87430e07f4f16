package ro.mileno.app.ui.account

private val months = listOf("ian.", "feb.", "mar.", "apr.", "mai", "iun.", "iul.", "aug.", "sept.", "oct.", "nov.", "dec.")
private val isoDate = Regex("""^(\d{4})-(\d{2})-(\d{2})(?:[ T](\d{2}):(\d{2}))?""")

/**
 * Server date ("2026-06-14" or "2026-06-14 18:30:00") as Romanian text: "14 iun. 2026", with
 * [withTime] "14 iun. 2026, 18:30". Null or blank gives ""; any other text is shown as it came.
 */
fun roDate(value: String?, withTime: Boolean = false): String {
    if (value.isNullOrBlank()) return ""
    val m = isoDate.find(value.trim()) ?: return value
    val (y, mo, d, h, min) = m.destructured
    val month = months.getOrNull(mo.toInt() - 1) ?: return value
    val date = "${d.toInt()} $month $y"
    return if (withTime && h.isNotEmpty()) "$date, $h:$min" else date
}

// Own JVM name: on the JVM both forms would be roDate(String, boolean).
@JvmName("roDateOf")
fun String.roDate(withTime: Boolean = false): String = roDate(this, withTime)
