/*
 * Tests where the app lands on launch. With no session it shows the start screen, and with a
 * stored session it shows the dashboard. It shows the dashboard again when the stored access token
 * has expired and must first be refreshed.
 */
package ro.mileno.app.ui

import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ro.mileno.app.AppTest
import ro.mileno.app.data.auth.TokenStore
import ro.mileno.stubs.StubEnv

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

    @Test
    fun aStoredSessionWithAnExpiredAccessTokenIsRefreshedAndKept() {
        // Created before login; reading it after launch shows the token that the app's refresh
        // stored.
        val store = TokenStore(context)
        login("ana@example.com")
        val expired = store.accessToken!!
        StubEnv.server.expireAccessToken(expired)
        launch()
        assertShown("Bun venit înapoi, Ana!", substring = true)
        // A different access token shows that a refresh ran on launch, not a fresh sign-in.
        assertNotEquals(expired, store.accessToken)
        // The new token expires too; back on Home, its two loads meet the 401 at once.
        drawerTo("Activitate")
        StubEnv.server.expireAccessToken(store.accessToken!!)
        drawerTo("Acasă")
        assertShown("Nunta Ana & Mihai")
        // Both 401s arrived together and the session is still there, so the concurrent refreshes
        // did not clear it.
        assertTrue(store.hasSession)
    }
}
