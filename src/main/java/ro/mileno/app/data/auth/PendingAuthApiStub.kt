package ro.mileno.app.data.auth

/**
 * [AuthApi] provizoriu: fiecare apel de autentificare returneaza un
 * [AuthResult.Error] "indisponibil"; logout nu face nimic.
 */
class PendingAuthApiStub : AuthApi {

    /**
     * Every auth call returns an Error instead of throwing, so callers take their usual error
     * path.
     */
    override suspend fun login(email: String, password: String): AuthResult =
        AuthResult.Error("API-ul platformei nu e inca disponibil (task #2253).")

    override suspend fun loginWithGoogle(idToken: String): AuthResult =
        AuthResult.Error("Google Sign-In se activeaza odata cu API-ul (#2253) si OAuth-ul configurat.")

    override suspend fun register(name: String, email: String, password: String): AuthResult =
        AuthResult.Error("API-ul platformei nu e inca disponibil (task #2253).")

    override suspend fun refresh(refreshToken: String): AuthResult =
        AuthResult.Error("API indisponibil")

    /**
     * The only call that reports no failure.
     */
    override suspend fun logout(accessToken: String) { /* nimic de trimis */ }
}
