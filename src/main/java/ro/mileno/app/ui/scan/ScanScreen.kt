package ro.mileno.app.ui.scan

import androidx.activity.compose.rememberLauncherForActivityResult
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import ro.mileno.app.domain.AlbumCode
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoSecondaryButton

/**
 * Opens the QR scanner when the screen is entered. A scanned text is passed to
 * `AlbumCode.extract`; a non-null code goes to `onCodScanat`, and otherwise an error message
 * replaces the hint. Buttons rescan or switch to manual entry.
 */
@Composable
fun ScanScreen(onCodScanat: (String) -> Unit, onCodManual: () -> Unit) {
    // Saved across rotation; each new scan clears it first, so an old message does not stay up
    // while the camera is open.
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    // Saved, so the camera opens once on entry and not again after a rotation.
    var started by rememberSaveable { mutableStateOf(false) }

    // A cancelled scan hands back no text and changes nothing.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val text = result.contents ?: return@rememberLauncherForActivityResult
        // A null from `AlbumCode.extract` keeps the user here with the error instead of
        // navigating.
        val code = AlbumCode.extract(text)
        if (code != null) onCodScanat(code) else error = "Acest cod QR nu este al unui album. Scaneaza codul de pe invitatie."
    }
    // The same action runs on first entry and from the "Scaneaza din nou" button.
    val scan = {
        error = null
        scanner.launch(
            ScanOptions()
                .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                .setPrompt("Indreapta camera spre codul QR al albumului")
                .setBeepEnabled(false),
        )
    }
    // `LaunchedEffect(Unit)` runs again whenever the screen is recreated, so only the saved
    // `started` flag stops a second automatic launch.
    LaunchedEffect(Unit) {
        if (!started) {
            // Set before launching, so the flag is already saved when the scanner activity takes
            // over.
            started = true
            scan()
        }
    }

    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Scaneaza codul QR", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        // One text line serves as the hint or, after a failed scan, as the error in the error
        // colour.
        Text(
            error ?: "Codul QR e pe invitatie sau la intrarea in sala.",
            style = MaterialTheme.typography.bodyMedium,
            color = if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(20.dp))
        MilenoPrimaryButton("Scaneaza din nou", scan, Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        MilenoSecondaryButton("Introdu codul manual", onCodManual, Modifier.fillMaxWidth())
    }
}
