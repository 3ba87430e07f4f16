/*
 * Shows a form where a guest types or pastes an album code. On every recomposition the current
 * text is passed through AlbumCode.extract, and that one result drives both the field's error hint
 * and whether the button is enabled. Pressing the button hands the extracted code, not the raw
 * typed text, to onCodeSubmitted.
 */
package ro.mileno.app.ui.scan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ro.mileno.app.domain.AlbumCode
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoTextField

@Composable
fun ManualCodeScreen(onCodeSubmitted: (String) -> Unit) {
    // Raw field text, kept across recompositions and starting empty.
    var value by remember { mutableStateOf("") }
    // Becomes true on the first edit, so a field nobody has typed in shows no error.
    var touched by remember { mutableStateOf(false) }

    // Acceptă atât codul cât și linkul întreg lipit.
    val code = AlbumCode.extract(value)
    // Blank or untouched text gives no error. Non-blank text for which extract returns null shows
    // the hint.
    val error = when {
        !touched || value.isBlank() -> null
        code == null -> "Codul are 8-32 de litere si cifre. Il gasesti sub codul QR."
        else -> null
    }

    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Introdu codul albumului", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(
            "Codul e scris sub codul QR de pe invitatie. Poti lipi si linkul intreg.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(20.dp))
        // Each edit updates both value and touched, and the resulting recomposition recomputes
        // code and error.
        MilenoTextField(
            value = value,
            onValueChange = {
                value = it
                touched = true
            },
            label = "Codul albumului",
            placeholder = "ex: aB3xY9kQ",
            error = error,
        )
        Spacer(Modifier.height(16.dp))
        // Enabled only when extraction succeeded. onClick checks code again before passing it on,
        // so a null code is never submitted.
        MilenoPrimaryButton(
            text = "Deschide albumul",
            onClick = { if (code != null) onCodeSubmitted(code) },
            modifier = Modifier.fillMaxWidth(),
            enabled = code != null,
        )
    }
}
