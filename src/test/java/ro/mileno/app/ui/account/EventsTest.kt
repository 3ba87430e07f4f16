package ro.mileno.app.ui.account

import org.junit.Test
import org.robolectric.annotation.Config
import ro.mileno.app.AppTest

// A tall screen keeps the form's buttons in view, so taps reach them without scrolling.
@Config(qualifiers = "w400dp-h1600dp")
class EventsTest : AppTest() {
    private fun create(title: String) {
        type("Titlul evenimentului", title)
        tap("Creează")
    }

    @Test
    fun addButtonCreatesAnEventUntilTheStubsLimitRefusesOne() {
        launch(email = "ana@example.com")
        tap("Adaugă")
        assertShown("2 din 3 evenimente active")
        tap("Aniversare")
        create("Petrecere Ana")
        assertGone("Eveniment nou")
        assertShown("Petrecere Ana")
        assertShown("Aniversare · Activ")
        assertShown("3 din 3 evenimente active")

        tap("＋ Eveniment nou")
        create("Al patrulea")
        // The refusal keeps the form open and shows the stub's own message.
        assertShown("Ai atins limita de 3 evenimente active a planului tau.")
        assertShown("Eveniment nou")
        assertGone("Al patrulea · Activ")
    }
}
