/*
 * Tests AuthRepository's login, register, Google sign-in and logout against the stub server. After
 * each call it checks both the tokens held in TokenStore and the repository's session flow. Each
 * test resets the stub server and builds a fresh TokenStore and repository.
 */
package ro.mileno.app.data.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.mileno.app.data.auth.AuthRepository.SessionState
import ro.mileno.stubs.StubEnv

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private lateinit var store: TokenStore
    private lateinit var repo: AuthRepository

    @Before
    fun setUp() {
        StubEnv.install()
        StubEnv.server.reset()
        store = TokenStore(ApplicationProvider.getApplicationContext<Context>())
        repo = AuthRepository(store)
    }

    /**
     * Checks one successful sign-in three ways: the result's name and role, the same token pair in
     * the store as in the result, and a LoggedIn session state. The role defaults to owner.
     */
    private fun assertSignedIn(r: AuthResult, name: String, role: String = "owner") {
        // A non-Success result fails the test here with a ClassCastException. After this line, r
        // is smart-cast to Success.
        r as AuthResult.Success
        assertEquals(name to role, r.displayName to r.role)
        assertEquals(r.accessToken to r.refreshToken, store.accessToken to store.refreshToken)
        assertEquals(SessionState.LoggedIn(name, role), repo.session.value)
    }

    @Test
    fun loginStoresTheSessionOnlyForTheRightPassword() = runBlocking {
        // A wrong password must leave no tokens stored and the session LoggedOut.
        assertEquals(AuthResult.InvalidCredentials, repo.login("ana@example.com", "gresita"))
        assertFalse(store.hasSession)
        assertEquals(SessionState.LoggedOut, repo.session.value)
        assertSignedIn(repo.login("ana@example.com", "parola123"), "Ana Popescu")
    }

    @Test
    fun registerSignsTheNewAccountInAndRefusesATakenEmail() = runBlocking {
        assertSignedIn(repo.register("Ion Pop", "ion@example.com", "secret1"), "Ion Pop")
        // Registering the same email a second time is refused with the server's message, not an
        // exception.
        assertEquals(
            AuthResult.Error("Exista deja un cont cu acest email."),
            repo.register("Ion Pop", "ion@example.com", "secret1"),
        )
    }

    @Test
    fun googleLoginSignsInWithTheIdToken() = runBlocking {
        assertSignedIn(repo.loginWithGoogle("google-id-token"), "Utilizator Google")
    }

    @Test
    fun logoutClearsTheTokensEvenWhenTheServerCallFails() = runBlocking {
        repo.login("ana@example.com", "parola123")
        // The logout request gets a 500, yet the tokens and the session state must still be
        // cleared locally.
        StubEnv.server.answerNext(MockResponse().setResponseCode(500))
        repo.logout()
        assertNull(store.accessToken)
        assertNull(store.refreshToken)
        assertEquals(SessionState.LoggedOut, repo.session.value)
    }
}
