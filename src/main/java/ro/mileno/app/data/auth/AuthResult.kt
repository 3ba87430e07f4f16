/*
 * Models the three outcomes of an auth call. AuthRepository stores tokens and updates the session
 * only on Success.
 */
package ro.mileno.app.data.auth

/** Result of an auth attempt. */
sealed class AuthResult {
    data class Success(
        val accessToken: String,
        val refreshToken: String?,
        val displayName: String,
        val role: String,
    ) : AuthResult()

    object InvalidCredentials : AuthResult()
    data class Error(val message: String) : AuthResult()
}
