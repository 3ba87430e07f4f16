/*
 * Collects a new account's name, email and password in remembered Compose state, checks the email
 * and password locally, and on button press calls the repository's register inside a coroutine.
 * Success passes control to onRegistered, while a failure stores a message that appears under the
 * password field. Editing any field clears that message, and the loading flag keeps the button
 * disabled while a request is running.
 */
package ro.mileno.app.ui.auth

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ro.mileno.app.data.auth.AuthRepository
import ro.mileno.app.data.auth.AuthResult
import ro.mileno.app.data.auth.TokenStore
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoTextField

@Composable
fun RegisterScreen(onRegistered: () -> Unit) {
    val ctx = LocalContext.current
    // remember keeps the same repository and token store across recompositions instead of building
    // new ones each time.
    val repo = remember { AuthRepository(TokenStore(ctx)) }
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    val emailValid = email.contains("@") && email.contains(".")
    // A 7-character password such as "1234567" fails and shows the length hint.
    val passwordValid = password.length >= 8

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Text("Cont nou de organizator", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(24.dp))

        MilenoTextField(value = name, onValueChange = { name = it; error = null }, label = "Nume")
        Spacer(Modifier.height(12.dp))
        MilenoTextField(
            value = email, onValueChange = { email = it; error = null }, label = "Email",
            supportingText = "Email invalid.".takeIf { email.isNotBlank() && !emailValid },
        )
        Spacer(Modifier.height(12.dp))
        MilenoTextField(
            value = password, onValueChange = { password = it; error = null }, label = "Parola (minim 8 caractere)",
            supportingText = if (password.isNotBlank() && !passwordValid) "Minim 8 caractere." else error,
        )
        Spacer(Modifier.height(20.dp))

        MilenoPrimaryButton(
            text = if (loading) "Se creeaza..." else "Creeaza contul",
            onClick = {
                loading = true
                scope.launch {
                    // Name and email are trimmed, but the password is sent exactly as typed.
                    when (val r = repo.register(name.trim(), email.trim(), password)) {
                        is AuthResult.Success -> onRegistered()
                        is AuthResult.InvalidCredentials -> error = "Date invalide."
                        is AuthResult.Error -> error = r.message
                    }
                    // Runs after each of the three outcomes, success included, so the button
                    // becomes usable again.
                    loading = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading && name.isNotBlank() && emailValid && passwordValid,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "Prin crearea contului accep\u021bi Termenii \u0219i condi\u021biile \u0219i Politica de confiden\u021bialitate (organizer-app.example/termeni).",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
