package ro.mileno.app.data.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

/**
 * Google Sign-In prin Android Credential Manager (account picker). Obtine un
 * `idToken` Google pentru contul ales.
 *
 * Orice esec al cererii cade pe `Outcome.Failed(...)` cu un mesaj pentru
 * utilizator (nu crash); anularea picker-ului da `Outcome.Cancelled`.
 */
class GoogleSignInHelper(private val activity: Context) {

    sealed class Outcome {
        /** `idToken`-ul Google obtinut din credentialul ales. */
        data class Token(val idToken: String) : Outcome()

        /** Utilizatorul a anulat picker-ul — nu e tratat ca eroare. */
        data object Cancelled : Outcome()

        /** Esec, cu mesajul de afisat utilizatorului. */
        data class Failed(val message: String) : Outcome()
    }

    companion object {
        /** Client ID-ul de server cerut la emiterea `idToken`-ului. */
        const val SERVER_CLIENT_ID =
            "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
    }

    suspend fun requestIdToken(): Outcome {
        // Accounts are not limited to ones that already authorized this app, and auto-select is
        // off, so the user always picks the account.
        val googleIdOption = GetGoogleIdOption.Builder()
            .setServerClientId(SERVER_CLIENT_ID)
            .setFilterByAuthorizedAccounts(false)
            .setAutoSelectEnabled(false)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        return try {
            val credentialManager = CredentialManager.create(activity)
            val result = credentialManager.getCredential(activity, request)
            val credential = result.credential
            // Only a Google ID token credential is accepted; any other credential type becomes
            // Failed instead of an exception.
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                Outcome.Token(GoogleIdTokenCredential.createFrom(credential.data).idToken)
            } else {
                Outcome.Failed("Raspuns Google neasteptat. Incearca din nou.")
            }
        } catch (e: GetCredentialCancellationException) {
            Outcome.Cancelled
        } catch (e: NoCredentialException) {
            Outcome.Failed("Conectarea cu Google nu e disponibila momentan. Foloseste emailul si parola, sau incearca mai tarziu.")
        } catch (e: GoogleIdTokenParsingException) {
            Outcome.Failed("Nu am putut citi contul Google. Incearca din nou.")
        } catch (e: GetCredentialException) {
            Outcome.Failed("Autentificarea Google a esuat. Incearca din nou.")
        }
    }
}
