/*
 * Lays out the start screen as one centered column: logo, title, tagline, an update card, then the
 * scan and manual-code actions, with an optional organizer login link last. It keeps no state of
 * its own, and every tap is passed back to the caller through the lambdas it receives.
 */
package ro.mileno.app.ui.start

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ro.mileno.app.R
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoSecondaryButton
import ro.mileno.app.ui.update.UpdateCard

/**
 * onLogin defaults to null, so callers that leave it out get the screen without the login link,
 * while onScan and onManualCode are required.
 */
@Composable
fun StartScreen(
    onScan: () -> Unit,
    onManualCode: () -> Unit,
    onLogin: (() -> Unit)? = null,
) {
    // Arrangement.Center groups all children in the vertical middle, so when the optional link is
    // shown the whole stack moves rather than only the bottom.
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.mipmap.ic_launcher_foreground),
            contentDescription = "Mileno",
            modifier = Modifier.size(140.dp),
        )
        Text("Mileno", style = MaterialTheme.typography.headlineLarge)
        Spacer(Modifier.height(8.dp))
        Text(
            "Toate fotografiile evenimentului,\nintr-un singur loc.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(16.dp))
        // UpdateCard gets only a width modifier from this screen and no callback.
        UpdateCard(Modifier.fillMaxWidth())
        Spacer(Modifier.height(16.dp))
        MilenoPrimaryButton("Scaneaza codul QR", onScan, Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        MilenoSecondaryButton("Introdu codul manual", onManualCode, Modifier.fillMaxWidth())
        // The organizer login link is shown only when a login handler is provided
        if (onLogin != null) {
            // The spacer sits inside the check, so without a login handler the column ends at the
            // manual-code button with no extra gap below it.
            Spacer(Modifier.height(20.dp))
            // onLogin can be passed straight to clickable because it is a parameter, which lets
            // Kotlin smart-cast it to non-null inside this block.
            Text(
                "Ai cont de organizator? Intra in cont",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.clickable(onClick = onLogin),
            )
        }
    }
}
