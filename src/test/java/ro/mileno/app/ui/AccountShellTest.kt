package ro.mileno.app.ui

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertFalse
import org.junit.Test
import ro.mileno.app.AppTest
import ro.mileno.app.data.auth.TokenStore

class AccountShellTest : AppTest() {
    // The drawer sits last in the tree (after the screen and the bottom bar, which repeat some labels);
    // its rows overflow the test screen, so the row is scrolled into view first.
    private fun drawer(label: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        settle()
        compose.onAllNodesWithText(label).onLast().performScrollTo().performClick()
        settle()
    }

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
            drawer(label)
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
        drawer("Deconectare")
        assertShown("Scaneaza codul QR")
        assertFalse(TokenStore(context).hasSession)
    }
}
