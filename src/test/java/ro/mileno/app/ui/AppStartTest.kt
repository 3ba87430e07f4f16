package ro.mileno.app.ui

import org.junit.Test
import ro.mileno.app.AppTest

class AppStartTest : AppTest() {
    @Test
    fun freshStartShowsTheStartScreen() {
        launch()
        assertShown("Scaneaza codul QR")
        assertShown("Introdu codul manual")
    }

    @Test
    fun storedSessionLandsOnTheDashboardWithTheStubsFigures() {
        launch(email = "ana@example.com")
        assertShown("Bun venit înapoi, Ana!", substring = true)
        assertShown("Nunta Ana & Mihai")
        assertGone("Scaneaza codul QR")
    }
}
