/*
 * Checks how AccountApi handles an expired access token against the stub server. setUp signs in
 * through AuthRepository and then expires the stored access token, so each test begins with a
 * request that gets a 401. The first test expects one refresh and a retry; the second expects a
 * refresh that fails and ends the session.
 */
package ro.mileno.app.data.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.mileno.app.data.auth.AuthRepository
import ro.mileno.app.data.auth.TokenStore
import ro.mileno.stubs.StubEnv

@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var store: TokenStore
    private lateinit var api: AccountApi

    @Before
    fun setUp() = runBlocking {
        StubEnv.install()
        StubEnv.server.reset()
        store = TokenStore(ctx)
        api = AccountApi(ctx, store)
        AuthRepository(store).login("ana@example.com", "parola123")
        // Expired right after login, so the first request in each test is answered 401 and must go
        // through the refresh path.
        StubEnv.server.expireAccessToken(store.accessToken!!)
    }

    @Test
    fun an401RefreshesOnceAndRetriesWithTheNewToken() = runBlocking {
        val (access, refresh) = store.accessToken to store.refreshToken
        val r = api.me() as AccountApi.Result.Ok
        assertEquals("ana@example.com", r.body.getJSONObject("client").getString("email"))
        // The access token changed while the refresh token stayed the same, so the refresh keeps
        // the refresh token it used.
        assertNotEquals(access, store.accessToken)
        assertEquals(refresh, store.refreshToken)
    }

    @Test
    fun aFailedRefreshClearsTheSession() = runBlocking {
        // A refresh token the stub does not know makes the refresh itself fail.
        store.refreshToken = "necunoscut"
        assertEquals(AccountApi.Result.Unauthorized, api.events())
        assertFalse(store.hasSession)
        assertNull(store.refreshToken)
    }
}
