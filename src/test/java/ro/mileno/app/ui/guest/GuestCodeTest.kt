/*
 * Checks the three ways a guest reaches the seeded albums NUNTA2026 and BOTEZ2026X: a manual form
 * that validates as the guest types, a QR scan that StubScanner answers with a text, and an album
 * link that launches the app. Counting back arrows shows that an album opened from the start
 * screen can go back and one opened by a link cannot.
 */
package ro.mileno.app.ui.guest

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import ro.mileno.app.AppTest
import ro.mileno.stubs.StubScanner

/** The three ways a guest reaches an album: a typed code or link, a scanned QR code, an album link. */
class GuestCodeTest : AppTest() {
    /**
     * Matched as a substring, so it still holds if the message carries more text around it.
     */
    private val hint = "Codul are 8-32 de litere si cifre"

    private fun type(text: String) {
        // Replaces the text instead of appending it, so each call sets the whole field; onNode
        // fails if more than one text field matches.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        settle()
    }

    /**
     * Fetches the nodes without asserting anything, so zero is a valid count.
     */
    private fun backArrows() = compose.onAllNodes(hasContentDescription("Inapoi")).fetchSemanticsNodes().size

    @Test
    fun manualCodeOpensCodesAndPastedLinksOnly() {
        launch()
        tap("Introdu codul manual")
        type("abc")
        assertShown(hint, substring = true)
        compose.onNodeWithText("Deschide albumul").assertIsNotEnabled()
        // A pasted link to the app's own host counts as input, and the album opens from the code
        // in its path.
        type("https://app.example/a/NUNTA2026")
        assertGone(hint, substring = true)
        tap("Deschide albumul")
        assertShown("Nunta Ana & Mihai")
        // Opened from the start screen, the album has a back arrow that leads there.
        assertEquals(1, backArrows())
        compose.onNode(hasContentDescription("Inapoi")).performClick()
        settle()
        tap("Introdu codul manual")
        // The spaces around the code are trimmed: the button is enabled for the padded code.
        type(" BOTEZ2026X ")
        compose.onNodeWithText("Deschide albumul").assertIsEnabled()
        tap("Deschide albumul")
        assertShown("Botezul lui Luca")
    }

    @Test
    fun scannedAlbumLinkOpensTheAlbumAndAnotherSitesLinkShowsTheMessage() {
        launch()
        tap("Scaneaza codul QR")
        // The code exists but the host is another site's, so the scan is refused.
        StubScanner.scan(scenario, "https://other.example/a/NUNTA2026")
        settle()
        assertShown("Acest cod QR nu este al unui album", substring = true)
        tap("Scaneaza din nou")
        StubScanner.scan(scenario, "https://app.example/a/NUNTA2026")
        settle()
        assertShown("Nunta Ana & Mihai")
    }

    @Test
    fun albumLinkThatStartsTheAppOpensTheAlbumWithNoBackArrow() {
        launch(link = "https://photo-app.example/a/NUNTA2026")
        assertShown("Nunta Ana & Mihai")
        assertEquals(0, backArrows())
        // The first photo tile is present, which shows that the photos loaded and not only the
        // title.
        compose.onNode(hasContentDescription("Poza 1")).assertExists()
    }
}
