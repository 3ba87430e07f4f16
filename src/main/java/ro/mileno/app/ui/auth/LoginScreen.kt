/*
 * Renders the sign-in form and runs two ways of signing in: email and password through
 * AuthRepository.login, or a Google ID token from GoogleSignInHelper passed to
 * AuthRepository.loginWithGoogle. Both paths run in a coroutine scope tied to this composable.
 * They share the loading and error state, which drives the primary button label, the enabled flags
 * and the message shown under the password field. A Success result from either path calls
 * onLoggedIn, and the text link at the bottom calls onRegister.
 */
package ro.mileno.app.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ro.mileno.app.data.auth.AuthRepository
import ro.mileno.app.data.auth.AuthResult
import ro.mileno.app.data.auth.GoogleSignInHelper
import ro.mileno.app.data.auth.TokenStore
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoSecondaryButton
import ro.mileno.app.ui.components.MilenoTextField
import ro.mileno.app.ui.theme.LocalMilenoColors

@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    onRegister: () -> Unit,
) {
    val ctx = LocalContext.current
    // remember keeps one repository and its TokenStore across recompositions, so each
    // recomposition does not build a new one.
    val repo = remember { AuthRepository(TokenStore(ctx)) }
    val scope = rememberCoroutineScope()

    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Intra in cont", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(8.dp))
        Text(
            "Contul de organizator sau de membru de studio.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(24.dp))

        // Each edit clears error, so a failure message under the password field disappears as soon
        // as the user changes either field.
        MilenoTextField(
            value = email,
            onValueChange = { email = it; error = null },
            label = "Email",
        )
        Spacer(Modifier.height(12.dp))
        MilenoTextField(
            value = password,
            onValueChange = { password = it; error = null },
            label = "Parola",
            error = error,
        )
        Spacer(Modifier.height(20.dp))

        // The button is enabled only when nothing is loading and both fields hold non-blank text,
        // so the click handler can assume non-empty input.
        MilenoPrimaryButton(
            text = if (loading) "Se conecteaza..." else "Intra in cont",
            onClick = {
                loading = true
                scope.launch {
                    // Only the email is trimmed; the password is passed exactly as typed, so
                    // leading or trailing spaces count as part of it.
                    when (val r = repo.login(email.trim(), password)) {
                        is AuthResult.Success -> onLoggedIn()
                        is AuthResult.InvalidCredentials -> {
                            error = "Email sau parola gresita. Pentru resetarea parolei contacteaza studioul sau suportul Mileno."
                        }
                        is AuthResult.Error -> error = r.message
                    }
                    // This runs after every result, so the button becomes usable again after a
                    // failure; on Success it runs after onLoggedIn returns.
                    loading = false
                }
            },
            enabled = !loading && email.isNotBlank() && password.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(12.dp))

        MilenoSecondaryButton(
            text = "Continua cu Google",
            enabled = !loading,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                scope.launch {
                    // Here loading is set only after a token arrives, so while the Google account
                    // picker is open the email button stays enabled.
                    when (val out = GoogleSignInHelper(ctx).requestIdToken()) {
                        is GoogleSignInHelper.Outcome.Token -> {
                            loading = true
                            // Only Success and Error change the screen; any other AuthResult, such
                            // as InvalidCredentials, leaves error as it was.
                            when (val r = repo.loginWithGoogle(out.idToken)) {
                                is AuthResult.Success -> onLoggedIn()
                                is AuthResult.Error -> error = r.message
                                else -> Unit
                            }
                            loading = false
                        }
                        // A cancelled picker does nothing, so any earlier error message stays
                        // visible.
                        GoogleSignInHelper.Outcome.Cancelled -> Unit
                        is GoogleSignInHelper.Outcome.Failed -> { error = out.message }
                    }
                }
            },
        )

        Spacer(Modifier.height(16.dp))

        // The register link has no enabled flag and stays clickable while a login is running.
        Text(
            "Nu ai cont? Inregistreaza-te",
            style = MaterialTheme.typography.labelLarge,
            color = LocalMilenoColors.current.accentInk,
            modifier = Modifier.clickable { onRegister() },
        )
    }
}
