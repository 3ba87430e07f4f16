/*
 * Shows the screen where a user uploads photos into one of the open albums. The albums flow from
 * the view model is filtered to open albums. The user's pick is kept only as an id, and the album
 * is worked out again on each recomposition. Picked image URIs are handed to UploadQueue.enqueue
 * along with the album code and the profile name. Progress comes from the WorkInfo list that the
 * queue reports for the selected album's code. loadAllAlbums runs once when the screen appears,
 * and the list and selector refresh whenever the albums state changes.
 */
package ro.mileno.app.ui.account

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.work.WorkInfo
import kotlinx.coroutines.flow.flowOf
import ro.mileno.app.data.upload.UploadQueue
import ro.mileno.app.domain.AlbumFull
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.theme.LocalMilenoColors

/**
 * Pagina „Uploaduri”.
 *
 * Fotografii se pot încărca DOAR într-un album deschis, deci pagina listează
 * albumele deschise. Încărcările trec printr-o coadă per album (vezi [UploadQueue]).
 */
@Composable
fun UploadsScreen(vm: AccountViewModel) {
    // Collected as Compose state, so each new album list recomposes the screen and re-derives
    // openAlbums and selected.
    val albums by vm.allAlbums.collectAsState()
    val profile by vm.profile.collectAsState()
    val ctx = LocalContext.current
    // Kept in remember so the same queue instance survives recompositions instead of being rebuilt
    // from the context on every frame.
    val queue = remember { UploadQueue(ctx) }
    val colors = LocalMilenoColors.current

    // The Unit key runs the load once when the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) { vm.loadAllAlbums() }

    // Albumele închise sunt lăsate afară.
    val openAlbums = albums.filter { it.open }

    // Only the id is stored. A refreshed album list then supplies current album data, and a stale
    // or null id falls back to the first open album.
    var selectedId by remember { mutableStateOf<Int?>(null) }
    // Selecția urmează albumul selectat, sau primul album deschis dacă nu mai e
    // valabilă. Dacă nu există niciunul, nu există țintă validă pentru încărcare.
    val selected = openAlbums.firstOrNull { it.id == selectedId } ?: openAlbums.firstOrNull()
    var menuOpen by remember { mutableStateOf(false) }

    // The result is a list of picked URIs, which is empty when the user cancels. Nothing is queued
    // in that case, or when there is no selected album.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(),
    ) { uris ->
        if (uris.isNotEmpty() && selected != null) {
            // The profile name may be null if the profile has not loaded yet. It is passed on as
            // is.
            queue.enqueue(selected.code, profile?.name, uris)
        }
    }

    // Progresul albumului selectat se reflectă din WorkManager, nu doar din
    // această sesiune UI.
    val workInfos by (selected?.let { queue.observe(it.code) } ?: flowOf(emptyList()))
        .collectAsState(initial = emptyList())

    // The whole page scrolls as one column, so the album list below is not a lazy list and
    // composes every row.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Uploaduri", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)

        // Upload panel. Its heading and hint always show, while the selector and the picker button
        // appear only when a target album exists.
        Column(Modifier.fillMaxWidth().background(Color(0xFFFFF0EA), RoundedCornerShape(22.dp)).padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Outlined.CloudUpload, contentDescription = null, tint = colors.accent, modifier = Modifier.size(44.dp))
        Spacer(Modifier.height(8.dp))
        Text("Încarcă fotografii", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
        Text(
            when {
                // Only two cases. Any non-empty openAlbums also means selected is non-null, so the
                // instruction text always comes with the controls.
                openAlbums.isEmpty() -> "Niciun album nu primește fotografii acum."
                else -> "Alege albumul și selectează pozele din telefon."
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(14.dp))

        // selected is null only when openAlbums is empty, because of the fallback to the first
        // open album.
        if (selected != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(14.dp))
                    .clickable { menuOpen = true }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
            ) {
                Text(
                    "${selected.eventTitle} · ${selected.title}",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                Icon(Icons.Outlined.ExpandMore, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Menu items show just the album title, while the closed row shows the event title and
            // album title together.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                openAlbums.forEach { a ->
                    DropdownMenuItem(
                        text = { Text(a.title) },
                        onClick = { selectedId = a.id; menuOpen = false },
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // The request limits the system picker to images. Multiple selection comes from the
            // PickMultipleVisualMedia contract.
            MilenoPrimaryButton(
                text = "Selectează fișiere",
                modifier = Modifier.fillMaxWidth(),
                onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Maxim 60 MB per fișier. Coada continuă și cu aplicația închisă.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        }

        // The card appears only while WorkManager reports work for the selected album's code.
        // Switching albums switches the observed flow.
        if (workInfos.isNotEmpty()) {
            val total = workInfos.size
            // ENQUEUED counts as active along with RUNNING. BLOCKED and CANCELLED items count
            // toward total but land in none of the three counters.
            val running = workInfos.count { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
            val done = workInfos.count { it.state == WorkInfo.State.SUCCEEDED }
            val failed = workInfos.count { it.state == WorkInfo.State.FAILED }
            MilenoCard(Modifier.fillMaxWidth()) {
                SectionHead("Upload în desfășurare", "$running active")
                Spacer(Modifier.height(8.dp))
                // Only successes fill the bar. For example, 5 items with 2 succeeded, 1 failed and
                // 2 enqueued give 2/5 = 0.4, so a failure keeps the bar below full.
                LinearProgressIndicator(progress = { if (total == 0) 0f else done.toFloat() / total }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
                Text("În lucru: $running · Reușite: $done · Eșuate: $failed",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        // The count shown is the number of open albums after filtering, not all albums loaded.
        SectionHead("Albume care primesc fotografii", "${openAlbums.size} deschise")

        if (openAlbums.isEmpty()) {
            MilenoCard(Modifier.fillMaxWidth()) {
                Text(
                    "Nu există albume deschise.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            MilenoCard(Modifier.fillMaxWidth()) {
                // Tapping a row sets selectedId just like the dropdown does. This retargets the
                // upload panel and the progress card to that album.
                openAlbums.forEach { a ->
                    ListRow(
                        Icons.Outlined.Collections,
                        a.title,
                        a.eventTitle,
                        "${a.photoCount} " + if (a.photoCount == 1) "fotografie" else "fotografii",
                        onClick = { selectedId = a.id },
                    )
                }
            }
        }

        // Bottom spacing added after the last card inside the scrolling column.
        Spacer(Modifier.height(8.dp))
    }
}
