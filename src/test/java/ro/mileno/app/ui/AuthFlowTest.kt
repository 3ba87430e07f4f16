package ro.mileno.app.ui

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import ro.mileno.app.AppTest
import ro.mileno.app.data.auth.TokenStore
import ro.mileno.stubs.StubCredentialProvider
import ro.mileno.stubs.StubEnv

class AuthFlowTest : AppTest() {
    // The compose test rule resumes the screens' rememberCoroutineScope coroutines on the thread that
    // ended the network call (its unconfined test dispatcher), not on the main thread as a device
    // does; so the navigation after a login runs off the main thread here, and Lifecycle is told to
    // accept that.
    @Before
    fun acceptNavigationOffMainThread() = ArchTaskExecutor.getInstance().setDelegate(
        object : DefaultTaskExecutor() { override fun isMainThread() = true },
    )

    @After
    fun restoreMainThreadCheck() = ArchTaskExecutor.getInstance().setDelegate(null)

    private fun openLogin() {
        launch()
        tap("Ai cont de organizator? Intra in cont")
    }

    /** Taps the button with this text (the login title has its button's text) and waits for [expected]. */
    private fun press(button: String, expected: String) {
        compose.onNode(hasText(button) and hasClickAction()).performClick()
        repeat(20) { if (!shown(expected, substring = true)) settle() }
        assertShown(expected, substring = true)
    }

    @Test
    fun loginWithAWrongPasswordShowsTheMessageThenTheRightOneReachesTheAccount() {
        openLogin()
        type("Email", " ana@example.com")
        type("Parola", "parola12")
        press("Intra in cont", "Email sau parola gresita.")
        assertFalse(TokenStore(context).hasSession)
        type("Parola", "parola123")
        press("Intra in cont", "Bun venit înapoi, Ana! 👋")
    }

    @Test
    fun registerCreatesAnAccountAndReachesIt() {
        openLogin()
        tap("Nu ai cont? Inregistreaza-te")
        type("Nume", "Irina Matei")
        type("Email", "ana@example.com")
        type("Parola (minim 8 caractere)", "parola123")
        press("Creeaza contul", "Exista deja un cont cu acest email.")
        type("Email", "irina@example.com")
        press("Creeaza contul", "Bun venit înapoi, Irina! 👋")
        assertEquals("Irina Matei", StubEnv.server.accounts.single { it.email == "irina@example.com" }.name)
    }

    @Test
    fun googleSignInReachesTheAccountThroughThePickerAndACancelledPickerChangesNothing() {
        StubCredentialProvider.install(context)
        openLogin()
        val login = texts()
        StubCredentialProvider.cancel = true
        compose.onNodeWithText("Continua cu Google").performClick()
        settle()
        assertEquals(login, texts())
        assertFalse(TokenStore(context).hasSession)
        StubCredentialProvider.cancel = false
        press("Continua cu Google", "Bun venit înapoi, Utilizator! 👋")
    }
}
