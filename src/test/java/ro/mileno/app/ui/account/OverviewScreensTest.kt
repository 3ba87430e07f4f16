package ro.mileno.app.ui.account

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ro.mileno.app.AppTest

/** The account's overview screens, reached through the drawer against the stub's seeded data. */
class OverviewScreensTest : AppTest() {
    /** The text that follows [label] on screen (a hero metric's value). */
    private fun after(label: String) = texts().let { it[it.indexOf(label) + 1] }

    @Test
    fun albumFiltersSplitOpenAndClosedAlbums() {
        launch(email = "ana@example.com")
        drawerTo("Albume")
        // Seeded: NUNTA2026 and BOTEZ2026X take uploads, "Logodna" (VECHI2020X) has its link off.
        assertShown("Toate 3")
        assertShown("Deschise 2")
        tap("Închise 1")
        assertShown("Logodna")
        assertGone("Botezul lui Luca")
        tap("Deschise 2")
        assertShown("Botezul lui Luca")
        assertGone("Logodna")
    }

    @Test
    fun activityListsTheNewestThirtyEntries() {
        launch(email = "ana@example.com")
        drawerTo("Activitate")
        // The stub holds 37 uploads newer than any album or event: only uploads fit in 30.
        val rows = compose.onAllNodesWithText(" a incarcat o fotografie", substring = true).fetchSemanticsNodes()
        assertEquals(30, rows.size)
        assertGone("Eveniment creat:", substring = true)
    }

    @Test
    fun guestsShowTotalsRosterAndShareTheCsv() {
        launch(email = "ana@example.com")
        drawerTo("Invitați")
        // 5 guests, 37 photos (pending ones too), all first seen within 7 days.
        assertEquals("5", after("Total invitați"))
        assertEquals("37", after("Fotografii primite"))
        assertEquals("7", after("Media pe invitat"))
        assertShown("+5 această săptămână")
        assertShown("5 persoane")
        assertShown("Elena")
        assertShown("7 fotografii · din", substring = true)

        scrollTap(compose.onNodeWithText("Exportă lista"))
        val chooser = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val csv = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        assertEquals("Nume,Fotografii,Albume,Prima,Ultima", csv[0])
        assertEquals(5, csv.count { it.isNotEmpty() } - 1)
        assertTrue(csv.toString(), csv.any { it.startsWith("Elena,7,2,") })
    }

    @Test
    fun statisticsAreAnUpsellWithoutPro() {
        launch(email = "ana@example.com")
        drawerTo("Statistici")
        assertShown("Statisticile vin cu abonamentele Pro")
    }

    @Test
    fun statisticsShowOneCardPerEventForPro() {
        launch(email = "pro@example.com")
        drawerTo("Statistici")
        assertGone("Statisticile vin cu abonamentele Pro")
        assertShown("1 album · 12 fotografii · 5 invitați", substring = true)
        assertShown("Botez Sofia")
        // Its only album takes no uploads.
        assertShown("Aniversare Maria 50")
        assertShown("Încărcări închise")
    }
}
