/*
 * Tracks whether the user is signed in as an observable state and keeps the token store in step
 * with each auth call. Password login, Google login and registration share the same success step:
 * store both tokens, then publish LoggedIn with the returned name and role. Token refresh keeps
 * the session going or falls back to logout. Logout clears storage and publishes LoggedOut.
 */
package ro.mileno.app.data.auth

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the current session in memory for UI observation, and delegates
 * persistence + I/O to [AuthApi] and [TokenStore].
 */
class AuthRepository(
    private val tokenStore: TokenStore,
    private val api: AuthApi = RealAuthApi(),
) {
    sealed class SessionState {
        object LoggedOut : SessionState()
        data class LoggedIn(val displayName: String, val role: String) : SessionState()
    }

    // A stored session starts as a placeholder client identity with an empty display name.
    private val _session = MutableStateFlow<SessionState>(
        if (tokenStore.hasSession) SessionState.LoggedIn("", "client") else SessionState.LoggedOut
    )
    /**
     * Read-only view, so only this class changes the session. Collectors receive the current value
     * at once.
     */
    val session: StateFlow<SessionState> = _session

    suspend fun login(email: String, password: String): AuthResult {
        val result = api.login(email, password)
        if (result is AuthResult.Success) {
            // A null refresh token in the result is written as is here, replacing any stored one.
            tokenStore.accessToken = result.accessToken
            tokenStore.refreshToken = result.refreshToken
            // Tokens are stored before the state changes, so observers reacting to LoggedIn can
            // already read them.
            _session.value = SessionState.LoggedIn(result.displayName, result.role)
        }
        return result
    }

    suspend fun loginWithGoogle(idToken: String): AuthResult {
        val result = api.loginWithGoogle(idToken)
        if (result is AuthResult.Success) {
            tokenStore.accessToken = result.accessToken
            tokenStore.refreshToken = result.refreshToken
            _session.value = SessionState.LoggedIn(result.displayName, result.role)
        }
        return result
    }

    suspend fun register(name: String, email: String, password: String): AuthResult {
        val result = api.register(name, email, password)
        if (result is AuthResult.Success) {
            tokenStore.accessToken = result.accessToken
            tokenStore.refreshToken = result.refreshToken
            _session.value = SessionState.LoggedIn(result.displayName, result.role)
        }
        return result
    }

    /** Prefer refreshing the access token; if that fails, end the session. */
    suspend fun refreshOrLogout() {
        val refresh = tokenStore.refreshToken
        if (refresh == null) {
            logout()
            return
        }
        // InvalidCredentials and Error both end the session. On success the session value is left
        // unchanged, so a restored placeholder keeps its empty name.
        when (val result = api.refresh(refresh)) {
            is AuthResult.Success -> {
                tokenStore.accessToken = result.accessToken
                // The stored refresh token is kept when the server returns none.
                result.refreshToken?.let { tokenStore.refreshToken = it }
            }
            else -> logout()
        }
    }

    suspend fun logout() {
        // The server call is best-effort: runCatching swallows its failure so local clearing still
        // runs.
        tokenStore.accessToken?.let { runCatching { api.logout(it) } }
        tokenStore.clear()
        _session.value = SessionState.LoggedOut
    }
}
