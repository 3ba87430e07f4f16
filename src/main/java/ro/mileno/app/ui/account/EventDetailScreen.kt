/*
 * Renders one event's management screen: a summary of its albums, a way to apply a purchased
 * credit package to a free event, a form for new albums, and one card per album with sharing,
 * navigation, toggles, rename and delete. EventDetailScreen collects albums, events, orders and
 * busy from AccountViewModel and starts their loads keyed on eventId. Totals and pills are derived
 * from the current lists on each recomposition. AlbumCard keeps only UI state (open panels, delete
 * error) and hands every change to the view model by event and album id, so a card shows new
 * values only once the albums flow emits updated items. Navigation builds string routes from the
 * album code or id plus the URI-encoded title.
 */
package ro.mileno.app.ui.account

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import ro.mileno.app.domain.AlbumItem
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.components.MilenoDangerButton
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoSecondaryButton
import ro.mileno.app.ui.components.MilenoTextField

@Composable
fun EventDetailScreen(vm: AccountViewModel, eventId: Int, eventTitle: String, nav: NavHostController) {
    val albums by vm.albums.collectAsState()
    val events by vm.events.collectAsState()
    val busy by vm.busy.collectAsState()

    // Keyed on eventId, so the loads run again only when the id changes. events.isEmpty() is read
    // at launch time, so events are fetched only if none are loaded yet. Orders are always
    // reloaded because they feed the credit card below.
    LaunchedEffect(eventId) { vm.loadAlbums(eventId); vm.loadOrders(); if (events.isEmpty()) vm.loadEvents() }
    // ev stays null until the events list holds this id. While it is null, the subtitle and the
    // Plan row are hidden, and ev?.plan == "free" is false, so the credit card is hidden too.
    val ev = events.firstOrNull { it.id == eventId }
    // With two albums holding 12 and 5 photos, totalPhotos is 17. An empty albums list gives 0 for
    // both sums.
    val totalPhotos = albums.sumOf { it.photoCount }
    val totalPending = albums.sumOf { it.pendingCount }
    // Switches between the "Album nou" button and the creation form. Remembered across
    // recompositions, but reset when this screen leaves composition.
    var creating by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(eventTitle, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        if (ev != null) {
            Text(
                buildString {
                    // Each optional part brings its own " · " separator, so an event with no
                    // category and no date shows only the plan label.
                    ev.category?.let { append(it).append(" · ") }
                    ev.eventDate?.let { append(roDate(it)).append(" · ") }
                    append(ev.planLabel)
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Rezumat (Fotografii / Albume / În așteptare / Plan)
        MilenoCard(Modifier.fillMaxWidth()) {
            ListRow(Icons.Outlined.PhotoCamera, "Fotografii", "Toate imaginile evenimentului", totalPhotos.toString())
            ListRow(Icons.Outlined.Collections, "Albume", "Linkuri și coduri QR separate", albums.size.toString())
            ListRow(Icons.Outlined.Groups, "În așteptare", "Fotografii de moderat", totalPending.toString())
            // A null daysLeft drops the suffix. A value of 7 gives planLabel followed by ", 7 zile
            // rămase".
            if (ev != null) ListRow(Icons.Outlined.WorkspacePremium, "Plan", ev.planLabel + (ev.daysLeft?.let { ", $it zile rămase" } ?: ""))
        }

        // Apply a purchased credit order to this free event
        val orders by vm.orders.collectAsState()
        // Only orders with isCredit become apply buttons, one button per order.
        val credits = orders.filter { it.isCredit }
        // The card appears only when the plan string is exactly "free" and at least one credit
        // order exists.
        if (ev?.plan == "free" && credits.isNotEmpty()) {
            MilenoCard(Modifier.fillMaxWidth()) {
                Text("Ai pachete cumpărate", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(4.dp))
                Text(
                    "Aplică unul pe acest eveniment — termenele se recalculează de la azi.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                // Remembered inside the card, so the message lasts while the card is shown. Each
                // callback argument replaces it, so a later call that passes null clears it.
                var applyErr by remember { mutableStateOf<String?>(null) }
                // Every apply button is disabled while the view model reports busy.
                credits.forEach { cr ->
                    MilenoPrimaryButton("Aplică pachetul ${cr.planLabel}", {
                        vm.applyCreditOrder(cr.id, eventId) { applyErr = it }
                    }, Modifier.fillMaxWidth().padding(vertical = 3.dp), enabled = !busy)
                }
                applyErr?.let { Spacer(Modifier.height(4.dp)); Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }
            }
        }

        // ── Album-uri (creare, link, QR, activ/upload, titlu, ștergere) ──
        SectionHead("Albumele evenimentului", "${albums.size} ${if (albums.size == 1) "album" else "albume"}")

        if (!creating) {
            MilenoPrimaryButton("＋ Album nou", { creating = true }, Modifier.fillMaxWidth())
        } else {
            // Remembered inside the else branch, so cancelling drops the text and reopening the
            // form starts empty.
            var title by remember { mutableStateOf("") }
            MilenoCard(Modifier.fillMaxWidth()) {
                Text("Creează un album nou", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(8.dp))
                MilenoTextField(title, { title = it }, label = "Nume album", placeholder = "Cabină foto, Cununie, Petrecere")
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MilenoSecondaryButton("Renunță", { creating = false }, Modifier.weight(1f))
                    // The label shows "..." while busy. Tapping needs busy to be false and a title
                    // that is not blank.
                    MilenoPrimaryButton(if (busy) "..." else "Adaugă", {
                        // The title is sent trimmed. creating is reset only inside the callback,
                        // so the form stays open until the view model invokes it.
                        vm.createAlbum(eventId, title.trim()) { creating = false }
                    }, Modifier.weight(1f), enabled = !busy && title.isNotBlank())
                }
            }
        }

        // Cards are emitted in list order without a key, so each card's remembered panel state
        // belongs to its position in the list.
        albums.forEach { a -> AlbumCard(vm, eventId, a, nav) }

        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Draws one album's card from the given AlbumItem. Its buttons call AccountViewModel with eventId
 * and a.id, or navigate to the gallery, QR and moderation routes.
 */
@Composable
private fun AlbumCard(vm: AccountViewModel, eventId: Int, a: AlbumItem, nav: NavHostController) {
    val clipboard = LocalClipboardManager.current
    var renaming by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    var deleteError by remember { mutableStateOf<String?>(null) }

    MilenoCard(Modifier.fillMaxWidth()) {
        // The spacer sits inside the let, so an album without a cover leaves no gap above the
        // title.
        a.coverUrl?.let {
            AsyncImage(model = it, contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(110.dp).clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.Crop)
            Spacer(Modifier.height(10.dp))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(a.title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f))
            Text("${a.photoCount} ${if (a.photoCount == 1) "poză" else "poze"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
        Spacer(Modifier.height(4.dp))
        // Inactive links and closed uploads each add a gray pill, and both can show at once.
        // "Primește poze" appears only when both flags are true. The green pill appears only for a
        // positive pending count.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (!a.isActive) Pill("Link oprit", PillKind.Gray)
            if (!a.allowUpload) Pill("Încărcări închise", PillKind.Gray)
            if (a.isActive && a.allowUpload) Pill("Primește poze", PillKind.Accent)
            if (a.pendingCount > 0) Pill("${a.pendingCount} în așteptare", PillKind.Green)
        }
        Spacer(Modifier.height(10.dp))

        // Link + copiază
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(a.shareUrl, modifier = Modifier.weight(1f)
                .background(Color(0xFFF4F4F1), RoundedCornerShape(12.dp)).padding(horizontal = 12.dp, vertical = 10.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
                maxLines = 1)
            // Puts the share URL on the clipboard as plain text.
            MilenoSecondaryButton("Copiază", { clipboard.setText(AnnotatedString(a.shareUrl)) })
        }
        Spacer(Modifier.height(10.dp))

        // Acțiuni principale
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The title is URI-encoded so spaces or slashes cannot split the route segment.
            // Gallery and QR routes use the album code, while moderation below uses the numeric
            // id.
            MilenoSecondaryButton("Deschide galeria", { nav.navigate("gallery/${a.code}/${Uri.encode(a.title)}") }, Modifier.weight(1f))
            MilenoSecondaryButton("Vezi QR", { nav.navigate("album_qr/${a.code}/${Uri.encode(a.title)}") }, Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only ids are passed. Labels follow the current flags, so they flip once an updated
            // AlbumItem arrives.
            MilenoSecondaryButton(if (a.allowUpload) "Închide încărcările" else "Permite încărcările",
                { vm.toggleUpload(eventId, a.id) }, Modifier.weight(1f))
            MilenoSecondaryButton(if (a.isActive) "Oprește linkul" else "Pornește linkul",
                { vm.toggleActive(eventId, a.id) }, Modifier.weight(1f))
        }
        // Shown when moderation is on or items are pending. With 3 pending, the label reads
        // "Moderare (3)". With 0 pending and moderation on, it reads "Moderare".
        if (a.moderation || a.pendingCount > 0) {
            Spacer(Modifier.height(8.dp))
            MilenoPrimaryButton(
                "Moderare" + (if (a.pendingCount > 0) " (${a.pendingCount})" else ""),
                { nav.navigate("moderate/${a.id}/${Uri.encode(a.title)}") }, Modifier.fillMaxWidth(),
            )
        }

        // Rename / delete
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two panels exclude each other: opening one closes the other, and a second tap
            // closes the same panel.
            MilenoSecondaryButton("Redenumire", { renaming = !renaming; deleting = false }, Modifier.weight(1f))
            MilenoDangerButton("Șterge", { deleting = !deleting; renaming = false }, Modifier.weight(1f))
        }
        if (renaming) {
            // Remembered inside the if, so each time the panel opens the field starts from the
            // album's current title.
            var title by remember { mutableStateOf(a.title) }
            Spacer(Modifier.height(8.dp))
            MilenoTextField(title, { title = it }, label = "Titlul nou")
            Spacer(Modifier.height(8.dp))
            // The panel closes right after the call, without waiting for any result.
            MilenoPrimaryButton("Salvează", { vm.renameAlbum(eventId, a.id, title.trim()); renaming = false },
                Modifier.fillMaxWidth(), enabled = title.isNotBlank())
        }
        if (deleting) {
            // The typed text goes trimmed to deleteAlbum. This screen does not compare it with
            // a.title; it only requires a value that is not blank.
            var confirm by remember { mutableStateOf("") }
            Spacer(Modifier.height(8.dp))
            Text("Ștergerea e definitivă (pozele + arhiva). Scrie titlul albumului pentru confirmare.",
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(6.dp))
            MilenoTextField(confirm, { confirm = it }, label = "Titlul albumului", placeholder = a.title)
            deleteError?.let { Spacer(Modifier.height(4.dp)); Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }
            Spacer(Modifier.height(8.dp))
            MilenoDangerButton("Șterge definitiv", {
                // The callback stores its argument as deleteError. null closes the panel. A
                // message keeps the panel open and shows the message above the button.
                vm.deleteAlbum(eventId, a.id, confirm.trim()) { err ->
                    deleteError = err
                    if (err == null) deleting = false
                }
            }, Modifier.fillMaxWidth(), enabled = confirm.isNotBlank())
        }
    }
}
