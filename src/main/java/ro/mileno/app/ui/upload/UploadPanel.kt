/*
 * Lets a guest set a display name for an album, pick gallery images and queue them for upload,
 * then shows how those uploads are going. Two flows feed the UI as Compose state: the saved name
 * from GuestPrefs and the WorkInfo list from UploadQueue, both keyed by albumCode. The picker
 * button only appears once a name is stored, so each enqueue carries that name. Totals, counts and
 * the error line are recomputed from the WorkInfo list on every recomposition.
 */
package ro.mileno.app.ui.upload

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.work.WorkInfo
import kotlinx.coroutines.launch
import ro.mileno.app.data.GuestPrefs
import ro.mileno.app.data.upload.UploadQueue
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoProgressBar
import ro.mileno.app.ui.components.MilenoSecondaryButton
import ro.mileno.app.ui.components.MilenoTextField

/**
 * Ce face panoul:
 *  1. daca guestul nu are inca un nume salvat pentru album, i-l cerem
 *     si il salvam in GuestPrefs.
 *  2. Enqueue-uie upload-urile prin UploadQueue (WorkManager).
 *  3. Randeaza progress-pe-totaluri + eroarea primului upload esuat +
 *     butonul "anuleaza tot" pt ce ramane in coada.
 */
@Composable
fun UploadPanel(albumCode: String) {
    val ctx = LocalContext.current
    // Remembered without keys, so one UploadQueue and one GuestPrefs serve the whole time this
    // panel stays in composition.
    val uploadQueue = remember { UploadQueue(ctx) }
    val guestPrefs = remember { GuestPrefs(ctx) }
    val scope = rememberCoroutineScope()

    // Keying on albumCode gives a new album a fresh flow. Without remember, each recomposition
    // would build a new flow and restart collection.
    val savedNameFlow = remember(albumCode) { guestPrefs.guestNameFor(albumCode) }
    // Because the initial value is null, the name form shows until the stored value is first
    // emitted, even for a guest who already has a name.
    val savedName by savedNameFlow.collectAsState(initial = null)
    var nameInput by remember { mutableStateOf("") }
    var askName by remember { mutableStateOf(false) }

    // starea WorkInfo a upload-urilor din coada pentru album
    val workInfosFlow = remember(albumCode) { uploadQueue.observe(albumCode) }
    val workInfos by workInfosFlow.collectAsState(initial = emptyList())

    // An empty list comes back when the picker is dismissed, and nothing is enqueued then. The
    // button that launches the picker is only shown when savedName is non-null.
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(),
    ) { uris ->
        if (uris.isNotEmpty()) {
            uploadQueue.enqueue(
                albumCode = albumCode,
                guestName = savedName,
                photos = uris,
            )
        }
    }

    MilenoCard(modifier = Modifier.fillMaxWidth()) {
        Text("Adauga poze", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(10.dp))

        // cerem numele guestului inainte sa deschidem picker-ul.
        // savedName == null = numele nu a fost inca salvat.
        if (savedName == null || askName) {
            MilenoTextField(
                value = nameInput,
                onValueChange = { nameInput = it },
                label = "Cum te numesti?",
                placeholder = "ex: Fam. Popescu",
            )
            Spacer(Modifier.height(10.dp))
            // The trimmed input is what gets saved, so "  Ana  " is stored as "Ana". Blank input
            // is refused both by enabled and by the isNotEmpty check.
            MilenoPrimaryButton(
                text = "Salveaza numele",
                onClick = {
                    val n = nameInput.trim()
                    if (n.isNotEmpty()) {
                        // The save runs asynchronously in the composition's scope, so leaving the
                        // panel can cancel a save that has not finished. The form stays visible
                        // after askName is cleared until the flow emits the new name.
                        scope.launch { guestPrefs.setGuestName(albumCode, n) }
                        askName = false
                    }
                },
                enabled = nameInput.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            Text(
                text = "Pozele apar in album ca: ${savedName ?: ""}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(10.dp))
            MilenoPrimaryButton(
                text = "Alege poze din galerie",
                onClick = {
                    picker.launch(
                        PickVisualMediaRequest(
                            ActivityResultContracts.PickVisualMedia.ImageOnly,
                        ),
                    )
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // progress-pe-totaluri + sumar in lucru/reusite/esuate.
        if (workInfos.isNotEmpty()) {
            // Cancelled uploads leave the total, so the bar completes once the rest have finished.
            val total = workInfos.count { it.state != WorkInfo.State.CANCELLED }
            // Example: 6 entries with 1 cancelled, 3 succeeded and 1 failed give total = 5, done =
            // 3 and failed = 1.
            val done = workInfos.count { it.state == WorkInfo.State.SUCCEEDED }
            val failed = workInfos.count { it.state == WorkInfo.State.FAILED }
            // Running is what has not finished; cancelled uploads count in none of the three. For
            // example, 5 items with 2 succeeded and 1 failed gives running = 2.
            val running = workInfos.count { !it.state.isFinished }

            Spacer(Modifier.height(14.dp))
            // Failed uploads count as finished for the bar, so the example above gives 4/5 = 0.8
            // and "Total 4 din 5". The total == 0 guard covers a list where every entry was
            // cancelled, which would otherwise divide 0 by 0.
            MilenoProgressBar(value = if (total == 0) 0f else (done + failed).toFloat() / total, label = "Total ${done + failed} din $total")
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "In lucru: $running · Reusite: $done · Esuate: $failed",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // buton cancel-all afisat doar cand se lucreaza activ
            if (running > 0) {
                Spacer(Modifier.height(10.dp))
                MilenoSecondaryButton(
                    text = "Anuleaza tot",
                    onClick = { uploadQueue.cancelAll(albumCode) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // afisam textul "error" al primului upload esuat care are unul,
            // altfel un mesaj generic.
            if (failed > 0) {
                // Only failed entries with a non-blank "error" string qualify, so a failure
                // without a message is skipped in favour of a later one that has one.
                val firstError = workInfos
                    .firstOrNull {
                        it.state == WorkInfo.State.FAILED &&
                            !it.outputData.getString("error").isNullOrBlank()
                    }
                    ?.outputData?.getString("error")
                Spacer(Modifier.height(6.dp))
                Text(
                    text = firstError ?: "$failed poze nu au putut fi incarcate. Verifica conexiunea si reincearca.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
