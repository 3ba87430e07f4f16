package ro.mileno.app.ui.account

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ro.mileno.app.AppTest
import ro.mileno.app.data.auth.TokenStore

/** The studio's team and the settings page, through the drawer against the stub. */
class StudioAccountTest : AppTest() {
    private fun scrollTap(text: String) = scrollTap(compose.onNodeWithText(text))

    @Test
    fun ownerRemovesAndAddsMembersWhoLogInWithoutTheTeamEntry() {
        launch(email = "pro@example.com")
        drawerTo("Echipa")
        // Removal takes two steps.
        assertShown("Dan Ionescu")
        scrollTap("Sterge")
        assertShown("Dan Ionescu")
        scrollTap("Confirmi?")
        assertGone("Dan Ionescu")

        scrollTap("Adauga membru")
        type("Nume membru", "Radu Pop")
        type("Email", "ana@example.com")
        type("Parola (min 8)", "parola123")
        // A taken email is refused by the server: the form stays open with its message.
        scrollTap("Adauga")
        assertShown("Exista deja un cont cu acest email.")
        type("Email", "radu@example.com")
        scrollTap("Adauga")
        assertShown("Radu Pop")
        assertShown("1 membri")

        scenario.close()
        launch(email = "radu@example.com")
        openDrawer()
        assertShown("Setări")
        assertGone("Echipa")
    }

    @Test
    fun settingsShowTheProfileAndLogoutReturnsToTheStart() {
        launch(email = "ana@example.com")
        drawerTo("Setări")
        assertShown("Profil și setări")
        assertTrue(texts().toString(), texts().windowed(2).contains(listOf("Ana Popescu", "ana@example.com")))
        // The page's button; the drawer's own logout row comes after it in the tree.
        scrollTap(compose.onAllNodesWithText("Deconectare").onFirst())
        assertShown("Scaneaza codul QR")
        assertFalse(TokenStore(context).hasSession)
    }
}
