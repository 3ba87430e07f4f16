/*
 * Declares suspending account authentication calls: four of them (email login, registration,
 * Google ID-token login and token refresh) return an AuthResult, while logout returns nothing.
 */
package ro.mileno.app.data.auth

/**
 * Operatiile de autentificare ale contului.
 */
interface AuthApi {
    suspend fun login(email: String, password: String): AuthResult
    suspend fun register(name: String, email: String, password: String): AuthResult
    suspend fun loginWithGoogle(idToken: String): AuthResult
    suspend fun refresh(refreshToken: String): AuthResult
    suspend fun logout(accessToken: String)
}
