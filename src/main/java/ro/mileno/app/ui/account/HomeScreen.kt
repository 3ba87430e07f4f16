/*
 * Renders the account home dashboard: a greeting, four stat cards, upcoming events, recent
 * activity and a horizontal strip of recent albums. The profile, dashboard and activity states are
 * collected from the view model, so the screen recomposes whenever any of them emits. A
 * LaunchedEffect asks the view model to load the dashboard and activity once. Until data arrives,
 * null dashboard fields fall back to zeros, "0 B" or placeholder texts. Taps go through the
 * NavHostController to the "albums" route or to an "event/{id}/{encoded title}" route.
 */
package ro.mileno.app.ui.account

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ro.mileno.app.ui.components.MilenoCard

@Composable
fun HomeScreen(vm: AccountViewModel, nav: NavHostController) {
    val profile by vm.profile.collectAsState()
    val dash by vm.dashboard.collectAsState()
    val activity by vm.activity.collectAsState()
    // Keyed on Unit, so the loads run once each time the screen enters composition, not on every
    // recomposition; five activity entries are requested, and the card below shows at most three.
    LaunchedEffect(Unit) { vm.loadDashboard(); vm.loadActivity(5) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // First name is the text before the first space, so "Ana Pop" gives "Ana" and a name
        // without spaces is used whole. A null profile or name gives "", which drops the
        // comma-and-name part of the greeting.
        val first = profile?.name?.substringBefore(' ').orEmpty()
        Text("Bun venit înapoi${if (first.isNotEmpty()) ", $first" else ""}! 👋", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Text("Uite ce s-a întâmplat la evenimentele tale.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)

        // Stats 2x2 (Row x2, nu grilă)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Each StatCard gets weight(1f), so the two cards split the row width evenly; a null
            // dashboard shows 0 for every count.
            StatCard("Evenimente active", "${dash?.eventsActive ?: 0}", "${dash?.eventsTotal ?: 0} în total", Icons.Outlined.CalendarMonth, Modifier.weight(1f))
            StatCard("Fotografii încărcate", "${dash?.photos ?: 0}", "de la invitați", Icons.Outlined.PhotoCamera, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            StatCard("Invitați", "${dash?.guests ?: 0}", "au încărcat fotografii", Icons.Outlined.Groups, Modifier.weight(1f))
            // The size arrives as a ready-made string. The subtitle switches on eventsTotal, which
            // is 0 both when there are no events and when the dashboard is still null.
            StatCard("Spațiu folosit", dash?.size ?: "0 B", if ((dash?.eventsTotal ?: 0) == 0) "fără eveniment încă" else "în albume și arhive", Icons.Outlined.Storage, Modifier.weight(1f))
        }

        MilenoCard(Modifier.fillMaxWidth()) {
            SectionHead("Evenimente viitoare", "Calendar")
            Spacer(Modifier.height(6.dp))
            // Each upcoming event row navigates with its title passed through Uri.encode, so
            // spaces or slashes in the title stay inside one route segment.
            val fresh = dash?.upcoming.orEmpty()
            if (fresh.isEmpty()) Text("Niciun eveniment cu dată în viitor.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            else fresh.forEach { e ->
                ListRow(Icons.Outlined.CalendarMonth, e.title, roDate(e.eventDate), onClick = { nav.navigate("event/${e.id}/${Uri.encode(e.title)}") })
            }
        }

        MilenoCard(Modifier.fillMaxWidth()) {
            SectionHead("Activitate recentă", "Vezi tot")
            Spacer(Modifier.height(6.dp))
            // Only the first three loaded entries are shown. Type "upload" and type "album" get
            // their own icons, and any other type falls back to the history icon.
            if (activity.isEmpty()) Text("Încă nu a încărcat nimeni fotografii.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            else activity.take(3).forEach { a ->
                val ico = when (a.type) { "upload" -> Icons.Outlined.Upload; "album" -> Icons.Outlined.Collections; else -> Icons.Outlined.History }
                ListRow(ico, a.title, a.sub, roDate(a.whenAt, true))
            }
        }

        // The modifier is applied to the whole section header, so tapping anywhere on it opens the
        // albums route.
        SectionHead("Albume recente", "Vezi toate", Modifier.clickable { nav.navigate("albums") })
        val albums = dash?.recentAlbums.orEmpty()
        if (albums.isEmpty()) {
            MilenoCard(Modifier.fillMaxWidth()) {
                Text("Albumele generate după evenimente vor apărea aici.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // items(count) indexes into the albums list. Tapping a card opens the album's
                // parent event using eventId and eventTitle, not an album-specific route.
                items(albums.size) { i ->
                    val a = albums[i]
                    Card(shape = cardShape, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        modifier = Modifier.width(180.dp).clickable { nav.navigate("event/${a.eventId}/${Uri.encode(a.eventTitle)}") }) {
                        // The cover is clipped with the same cardShape as its Card, so its corners
                        // line up with the card's corners at a fixed 96dp height.
                        Box(Modifier.fillMaxWidth().height(96.dp).clip(cardShape)) { Thumb(a.coverUrl, fill = true) }
                        Column(Modifier.padding(10.dp)) { Text(a.title, maxLines = 1, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold); Text("${a.photoCount} fotografii", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        }
        // Adds extra space below the album strip at the end of the scrolling column.
        Spacer(Modifier.height(8.dp))
    }
}
