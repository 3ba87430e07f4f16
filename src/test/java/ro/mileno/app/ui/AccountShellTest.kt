/*
 * UI tests of the signed-in shell. Each drawer label must open a screen showing a text that
 * belongs to it, the bottom bar's Adaugă opens the new-event form, and the drawer's Deconectare
 * ends the session and shows the start screen again.
 */
package ro.mileno.app.ui

import org.junit.Assert.assertFalse
import org.junit.Test
import ro.mileno.app.AppTest
import ro.mileno.app.data.auth.TokenStore

class AccountShellTest : AppTest() {
    @Test
    fun drawerOpensEachDestinationWithItsOwnContent() {
        launch(email = "ana@example.com")
        listOf(
            "Evenimente" to "2 din 3 evenimente active",
            "Albume" to "Toate 3",
            "Uploaduri" to "Albume care primesc fotografii",
            "Activitate" to "Andrei a incarcat o fotografie",
            "Invitați" to "5 persoane",
            "Planuri" to "Pentru nunti mari",
            "Statistici" to "Statisticile vin cu abonamentele Pro",
            "Echipa" to "Adauga membru",
            "Setări" to "Profil și setări",
            "Acasă" to "Bun venit înapoi, Ana! 👋",
        ).forEach { (label, content) ->
            drawerTo(label)
            // The list ends on Acasă, so the dashboard is reached again after every other
            // destination has been opened.
            assertShown(content)
        }
    }

    @Test
    fun bottomBarAddOpensTheNewEventForm() {
        launch(email = "ana@example.com")
        tap("Adaugă")
        assertShown("Eveniment nou")
        assertShown("Titlul evenimentului")
    }

    @Test
    fun drawerLogoutReturnsToTheStartScreen() {
        launch(email = "ana@example.com")
        drawerTo("Deconectare")
        assertShown("Scaneaza codul QR")
        // A fresh TokenStore on the same context sees no session, so the tokens are gone from
        // storage and not only from the screen.
        assertFalse(TokenStore(context).hasSession)
    }
}
