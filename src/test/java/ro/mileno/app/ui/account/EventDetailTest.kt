package ro.mileno.app.ui.account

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
        StubEnv.server.albums.single { it.title == "Cabina foto" }.run { assertEquals(false to false, upload to active) }

        tap("Șterge")
        type("Titlul albumului", "Cabina")
        tap("Șterge definitiv")
        assertShown("Titlul nu se potriveste. Scrie exact titlul albumului.")
        assertShown("2 albume")
        type("Titlul albumului", "Cabina foto")
        tap("Șterge definitiv")
        assertShown("1 album")
        assertGone("Cabina foto")
    }
}
