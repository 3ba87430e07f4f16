/*
 * Renders the account's guest page: a dark summary panel of guest totals, a quick-actions card and
 * a roster of guests, all read from three view-model flows collected as Compose state. Loading
 * starts once when the screen enters composition, and each new flow value recomposes the page. The
 * link and QR actions call actOn directly when exactly one album exists; otherwise they set
 * pickerFor, which opens a bottom sheet of albums whose rows clear pickerFor and call actOn. actOn
 * either hands the album's share URL to the system share chooser or navigates to the album's QR
 * route.
 */
package ro.mileno.app.ui.account

import android.content.Context
import android.content.Intent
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
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ro.mileno.app.domain.AlbumFull
import ro.mileno.app.ui.components.MilenoCard

/**
 * Guests — people who uploaded to your events. Summary hero with
 * metrics + most active guest, quick actions, and the guest roster.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuestsScreen(vm: AccountViewModel, nav: NavHostController) {
    // Each collected flow recomposes the screen on every new value; totals can be null until
    // loaded, which is why every read of it below falls back with ?: to 0 or a dash.
    val guests by vm.guests.collectAsState()
    val totals by vm.guestTotals.collectAsState()
    val albums by vm.allAlbums.collectAsState()
    val ctx = LocalContext.current
    // Keyed on Unit, the effect runs once per entry into composition rather than on each
    // recomposition, and both loads are called in order within that one coroutine.
    LaunchedEffect(Unit) { vm.loadGuests(); vm.loadAllAlbums() }
    // Null means no sheet; a non-null value both opens the album picker and records which action
    // the picked album will receive.
    var pickerFor by remember { mutableStateOf<String?>(null) } // "link" | "qr"

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Invitați", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
        Text("Cine a încărcat fotografii la evenimentele tale.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)

        // Summary hero
        Column(
            Modifier.fillMaxWidth().background(Color(0xFF17181B), RoundedCornerShape(22.dp)).padding(20.dp),
        ) {
            Text("Total invitați", color = Color(0xFFA8ADB7), style = MaterialTheme.typography.labelMedium)
            Text("${totals?.guests ?: 0}", style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.ExtraBold, color = Color.White)
            // The positive branch is reached only when totals is non-null and new7d is above zero,
            // so the !! there cannot throw; zero or missing totals get the neutral text in the
            // muted color.
            Text(
                if ((totals?.new7d ?: 0) > 0) "+${totals!!.new7d} această săptămână" else "niciunul nou săptămâna asta",
                color = if ((totals?.new7d ?: 0) > 0) Color(0xFF7BD8A0) else Color(0xFFA8ADB7),
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.height(16.dp))
            // Each HeroStat gets weight 1f, so the two tiles split the row width evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                HeroStat("Fotografii primite", "${totals?.photos ?: 0}", Modifier.weight(1f))
                HeroStat("Media pe invitat", "${totals?.avg ?: 0}", Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                HeroStat("Invitați noi (7 zile)", "${totals?.new7d ?: 0}", Modifier.weight(1f))
                // Shows a dash when totals is not loaded yet or mostActive is null.
                HeroStat("Cel mai activ", totals?.mostActive ?: "—", Modifier.weight(1f))
            }
        }

        // Quick actions
        MilenoCard(Modifier.fillMaxWidth()) {
            SectionHead("Acțiuni rapide")
            Spacer(Modifier.height(4.dp))
            Text("Apar aici doar persoanele care au încărcat cel puțin o fotografie.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The link and QR rows need an album to act on, so they are hidden until at least
                // one album has loaded.
                if (albums.isNotEmpty()) {
                    // With exactly one album the picker is skipped; with two or more, pickerFor
                    // becomes "link" and the sheet asks which album to send.
                    QuickRow(Icons.AutoMirrored.Outlined.Send, "Trimite linkul", "Alege albumul și invită participanții.", onClick = {
                        if (albums.size == 1) actOn(nav, ctx, albums.first(), "link") else pickerFor = "link"
                    })
                    QuickRow(Icons.Outlined.QrCode2, "Distribuie codul QR", "Permite invitaților să încarce rapid.", onClick = {
                        if (albums.size == 1) actOn(nav, ctx, albums.first(), "qr") else pickerFor = "qr"
                    })
                }
                QuickRow(Icons.Outlined.History, "Vezi activitatea", "Cine a încărcat, în timp real.", onClick = { nav.navigate("activity") })
                if (guests.isNotEmpty()) {
                    // Export is offered only when there are guests, so the CSV always has at least
                    // one data row after the header.
                    QuickRow(Icons.Outlined.Download, "Exportă lista", "Lista invitaților în format CSV.", onClick = {
                        val csv = buildString {
                            // Column order here must match the order of the values appended for
                            // each guest below.
                            append("Nume,Fotografii,Albume,Prima,Ultima\n")
                            // A name holding a comma, quote or line break is quoted, its quotes doubled.
                            val field = { v: String -> if (v.any { it in ",\"\r\n" }) "\"${v.replace("\"", "\"\"")}\"" else v }
                            // Only the name goes through field; photos, albums, first and last are
                            // written in their plain string form. For example, a name of A,B is
                            // written as "A,B" in quotes.
                            guests.forEach { append("${field(it.name)},${it.photos},${it.albums},${it.first},${it.last}\n") }
                        }
                        share(ctx, csv)
                    })
                }
            }
        }

        // Guest roster
        SectionHead("Lista invitaților", "${guests.size} persoane")
        // With no guests a placeholder card replaces the roster.
        if (guests.isEmpty()) {
            MilenoCard(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Outlined.People, null, tint = MaterialTheme.colorScheme.outline)
                    Spacer(Modifier.height(6.dp))
                    Text("Niciun invitat încă.", fontWeight = FontWeight.Bold)
                    Text("Vor apărea aici cine a încărcat fotografii la albumele tale.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                }
            }
        } else {
            MilenoCard(Modifier.fillMaxWidth()) {
                guests.forEach { g ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        InitialsAvatar(g.name, size = 44)
                        Column(Modifier.weight(1f)) {
                            Text(g.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                            // The singular word is used only when the count is exactly 1; 0 and 2
                            // or more take the plural.
                            Text(
                                "${g.albums} ${if (g.albums == 1) "album" else "albume"} · ${g.size}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                "${g.photos} ${if (g.photos == 1) "fotografie" else "fotografii"} · din ${g.first.roDate()}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        Pill(g.last.roDate(true), PillKind.Accent)
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }

    // Copying the delegated state into a local val lets Kotlin smart-cast it to a non-null String,
    // which it cannot do for a delegated var.
    val action = pickerFor
    if (action != null) {
        // Dismissing the sheet clears pickerFor and closes it without calling actOn.
        ModalBottomSheet(onDismissRequest = { pickerFor = null }) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                // Any value other than "link" gets the QR title, matching how actOn treats it.
                Text(
                    if (action == "link") "Ce album trimiți?" else "Codul QR al cărui album?",
                    style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold,
                )
                Spacer(Modifier.height(6.dp))
                albums.forEach { a ->
                    ListRow(
                        icon = Icons.Outlined.Collections,
                        title = a.title,
                        subtitle = a.eventTitle,
                        onClick = { pickerFor = null; actOn(nav, ctx, a, action) },
                        trailing = a.code,
                    )
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Wraps a plain-text ACTION_SEND intent in a system chooser so the user picks the receiving app;
 * it serves both the CSV export and album links.
 */
private fun share(ctx: Context, text: String) {
    ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text)
    }, "Trimite"))
}

private fun actOn(nav: NavHostController, ctx: Context, a: AlbumFull, what: String) {
    // Every value other than "link" takes the QR route. The title is URI-encoded so that spaces or
    // slashes stay inside one route segment, while the code is inserted as it stands.
    if (what == "link") share(ctx, a.shareUrl) else nav.navigate("album_qr/${a.code}/${Uri.encode(a.title)}")
}

/**
 * The caller's modifier is applied first, so a weight given by the hero rows comes before this
 * tile's translucent background and padding.
 */
@Composable
private fun HeroStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .background(Color(0x14FFFFFF), RoundedCornerShape(14.dp))
            .padding(14.dp),
    ) {
        Text(label, color = Color(0xFFA8ADB7), style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(2.dp))
        // A single line keeps a long value, such as a long guest name, from making this tile
        // taller than its neighbour.
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, color = Color.White,
            maxLines = 1)
    }
}
