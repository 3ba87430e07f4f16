/*
 * UI tests of an event's detail screen. The first test creates an album in Botezul lui Luca,
 * renames it, closes its uploads and stops its link, then checks the stub's stored flags. It then
 * deletes the album, and deletion refuses a title that does not match. The second test gives an
 * event and an album titles containing a slash, question mark, hash and percent, then opens them
 * from every screen that links to them, checking that the whole title arrives.
 */
package ro.mileno.app.ui.account

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import ro.mileno.app.AppTest
import ro.mileno.stubs.StubEnv

@Config(qualifiers = "w400dp-h1600dp")
class EventDetailTest : AppTest() {
    @Test
    fun albumIsCreatedRenamedClosedStoppedAndDeletedOnlyByItsTitle() {
        launch(email = "ana@example.com")
        tap("Evenimente")
        tap("Botezul lui Luca")
        tap("＋ Album nou")
        type("Nume album", "Cabina")
        tap("Adaugă")
        // Botezul lui Luca starts with one album, so the new one makes two.
        assertShown("2 albume")
        // The newest album's card comes first, so each first button below is its own.
        tap("Redenumire")
        type("Titlul nou", "Cabina foto")
        tap("Salvează")
        assertShown("Cabina foto")
        assertGone("Încărcări închise")
        tap("Închide încărcările")
        assertShown("Încărcări închise")
        assertGone("Link oprit")
        tap("Oprește linkul")
        assertShown("Link oprit")
        assertShown("Pornește linkul")
        // Both switches must reach the server: the stub's album now has upload and active both
        // false.
        StubEnv.server.albums.single { it.title == "Cabina foto" }.run { assertEquals(false to false, upload to active) }

        tap("Șterge")
        // Cabina is the old title, so the confirmation must refuse it and keep both albums.
        type("Titlul albumului", "Cabina")
        tap("Șterge definitiv")
        assertShown("Titlul nu se potriveste. Scrie exact titlul albumului.")
        assertShown("2 albume")
        type("Titlul albumului", "Cabina foto")
        tap("Șterge definitiv")
        assertShown("1 album")
        assertGone("Cabina foto")
    }

    @Test
    fun titlesWithRouteCharactersOpenEachScreenWithTheWholeTitle() {
        // Each of these characters has a meaning inside a URI, so a title carried unescaped in a
        // route would arrive cut short or split.
        val event = "Botez 14/06? #1 100%"
        val album = "Poze 14/06? #1 100%"
        // Both titles are changed in the stub before launch, so the app loads them from the
        // server.
        StubEnv.server.events.single { it.title == "Botez Sofia" }.title = event
        StubEnv.server.album("BOTEZSOFIA1").title = album
        fun assertEventOpened() { assertShown(event); assertShown("Deschide galeria") }
        launch(email = "pro@example.com")
        tap(event)
        assertEventOpened()
        tap("Vezi QR")
        assertShown(album)
        assertShown("BOTEZSOFIA1")
        tap("Închide")
        tap("Moderare")
        assertShown(album)
        assertShown("Nicio poza in asteptare")
        // Back from moderation to the event's screen.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle()
        tap("Deschide galeria")
        assertShown(album)
        // The gallery header counts this album's 6 seeded photos.
        assertShown("6 fotografii")

        // The recent album, the album cover and the statistics card open the album's event.
        drawerTo("Acasă")
        // The recent activity names the album too; its card comes last.
        scrollTap(compose.onAllNodesWithText(album).onLast())
        assertEventOpened()
        drawerTo("Albume")
        tap(album)
        assertEventOpened()
        drawerTo("Statistici")
        tap(event)
        assertEventOpened()
        drawerTo("Invitați")
        tap("Distribuie codul QR")
        tap(album)
        assertShown(album)
        assertShown("BOTEZSOFIA1")
    }
}
