/*
 * Shows an album's pending photos in a three-column grid and lets the user approve or reject a
 * chosen subset in one batch. The pending list comes from the view model's state, loaded once per
 * album id. The selection lives only on this screen as a set of photo ids. Each action sends that
 * set to `vm.moderate` and then clears it. Rejecting takes a second tap on a confirmation bar that
 * `confirmReject` swaps in.
 */
package ro.mileno.app.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ro.mileno.app.ui.components.EmptyState
import ro.mileno.app.ui.components.MilenoDangerButton
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoSecondaryButton
import ro.mileno.app.ui.theme.LocalMilenoColors

/**
 * `albumId` is used both to load the pending photos and as the target of every moderation call.
 * `title` is only shown as a subtitle. `onBack` is only offered from the empty state.
 */
@Composable
fun ModerationScreen(
    vm: AccountViewModel,
    albumId: Int,
    title: String,
    onBack: () -> Unit,
) {
    // Collecting the flow as state makes the grid and counters recompose whenever the view model
    // publishes a new pending list.
    val pending by vm.pending.collectAsState()
    // Holds ids rather than photo objects. The `remember` has no key, so the set survives
    // recompositions and is not reset when `albumId` changes.
    var selected by remember { mutableStateOf(setOf<Long>()) }
    // While true, the approve/reject row is replaced by the warning and the cancel/confirm pair.
    var confirmReject by remember { mutableStateOf(false) }

    // Keyed on `albumId`, so the load runs on first composition and again only when the album id
    // changes, not on every recomposition.
    LaunchedEffect(albumId) { vm.loadPending(albumId) }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text("Moderare", style = MaterialTheme.typography.headlineSmall)
        Text(title, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(12.dp))

        if (pending.isEmpty()) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                EmptyState(
                    icon = Icons.Outlined.TaskAlt,
                    title = "Nicio poza in asteptare",
                    message = "Pozele noi ale invitatilor apar aici pentru aprobare.",
                    action = { MilenoPrimaryButton("Inapoi", onClick = onBack) },
                )
            }
            // Leaves the Column early, so the counter, grid and buttons are never composed while
            // the list is empty.
            return@Column
        }

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // With 2 of 5 photos picked, this reads "2 din 5 selectate".
            Text("${selected.size} din ${pending.size} selectate",
                style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
            val accentInk = LocalMilenoColors.current.accentInk
            Text(
                if (selected.size == pending.size) "Deselecteaza tot" else "Selecteaza tot",
                color = accentInk,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.clickable {
                    // The toggle compares only counts. With 5 pending and 5 selected it clears the
                    // set; otherwise it replaces the set with every pending id.
                    selected = if (selected.size == pending.size) emptySet()
                               else pending.map { it.id }.toSet()
                },
            )
        }
        Spacer(Modifier.height(8.dp))

        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier.weight(1f),
        ) {
            // Keying items by id keeps each cell's identity stable when photos leave or join the
            // list.
            items(pending, key = { it.id }) { photo ->
                val isSelected = photo.id in selected
                Box(
                    Modifier.fillMaxWidth().aspectRatio(1f).clickable {
                        // A new immutable set is assigned so Compose sees the change. For example,
                        // with {1, 2} selected, tapping photo 2 leaves {1}.
                        selected = if (isSelected) selected - photo.id else selected + photo.id
                    },
                ) {
                    Thumb(photo.thumb, fill = true)
                    if (isSelected) Icon(Icons.Outlined.CheckCircle, contentDescription = "Selectata",
                        tint = LocalMilenoColors.current.accentInk, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp))
                }
            }
        }
        Spacer(Modifier.height(10.dp))

        // Both first-step buttons are disabled with an empty selection. The confirmation buttons
        // take no `enabled` flag.
        val hasSel = selected.isNotEmpty()
        if (!confirmReject) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                MilenoPrimaryButton("Aproba", modifier = Modifier.weight(1f), enabled = hasSel,
                    onClick = { vm.moderate(albumId, "approve", selected.toList()); selected = emptySet() })
                MilenoSecondaryButton("Respinge", modifier = Modifier.weight(1f), enabled = hasSel,
                    onClick = { confirmReject = true })
            }
        } else {
            // doua pasi pentru actiunea distructiva
            Text("Respins = sters definitiv, cu tot cu fisier. Confirmi pentru ${selected.size} poze?",
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                MilenoSecondaryButton("Renunta", modifier = Modifier.weight(1f) , onClick = { confirmReject = false })
                // Sends the rejection, empties the selection and drops back to the normal button
                // row in one tap.
                MilenoDangerButton("Respinge definitiv", modifier = Modifier.weight(1f),
                    onClick = { vm.moderate(albumId, "reject", selected.toList()); selected = emptySet(); confirmReject = false })
            }
        }
    }
}
