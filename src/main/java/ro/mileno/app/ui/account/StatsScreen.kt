/*
 * Shows per-event statistics, gated behind an active Pro subscription. The screen collects the
 * profile and stats flows from the view model and asks it to load both once it is first shown. It
 * then renders one of three states: a plans upsell, an empty-state card, or one tappable card per
 * event. Tapping a card opens that event's route, built from its id and URL-encoded title.
 */
package ro.mileno.app.ui.account

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import ro.mileno.app.domain.EventStat
import ro.mileno.app.ui.components.EmptyState
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.components.MilenoPrimaryButton

@Composable
fun StatsScreen(vm: AccountViewModel, nav: NavHostController) {
    val profile by vm.profile.collectAsState()
    val stats by vm.stats.collectAsState()
    // Keyed on Unit, so both loads run once when the screen enters composition, not on every
    // recomposition; leaving and returning runs them again.
    LaunchedEffect(Unit) { vm.loadProfile(); vm.loadStats() }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("Statistici", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Text(
            "Toate evenimentele tale, în cifre.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )

        // A null profile (not yet loaded) counts as inactive, so the upsell card shows until a
        // profile with proActive true arrives.
        val active = profile?.proActive == true
        // The Pro check comes first, so a non-Pro user never sees event cards even when stats is
        // not empty. In the card branch, Uri.encode keeps spaces or slashes in a title from
        // splitting the route, e.g. "A/B" becomes "A%2FB".
        when {
            !active -> MilenoCard(Modifier.fillMaxWidth()) {
                EmptyState(
                    Icons.Outlined.Insights,
                    "Statisticile vin cu abonamentele Pro",
                    "Vezi albume, fotografii, invitați și spațiu per eveniment, plus export CSV pe web.",
                    action = {
                        MilenoPrimaryButton("Vezi planurile", { nav.navigate("plan") })
                    }
                )
            }
            stats.isEmpty() -> MilenoCard(Modifier.fillMaxWidth()) {
                EmptyState(
                    Icons.Outlined.Insights,
                    "Niciun eveniment încă",
                    "Creează-ți primul eveniment din tabul Evenimente ca să vezi statistici aici."
                )
            }
            else -> stats.forEach { s ->
                StatEventCard(s) { nav.navigate("event/${s.id}/${Uri.encode(s.title)}") }
            }
        }
        // Column spacing also puts 14dp before this spacer, so the list ends with 22dp of space
        // below the last card.
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
private fun StatEventCard(s: EventStat, onClick: () -> Unit) {
    // Clipping before background and clickable rounds the dark fill, the cover image child and the
    // ripple alike.
    Box(
        Modifier
            .fillMaxWidth()
            .height(190.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF17181B))
            .clickable { onClick() }
    ) {
        // With no cover, only the dark background shows under the scrim.
        if (s.coverUrl != null) {
            AsyncImage(s.coverUrl, s.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // Drawn after the image, so this gradient darkens its lower part and keeps the white text
        // below readable over bright photos.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(0.3f to Color(0x14000000), 1f to Color(0xD9000000))
            )
        )
        // Padding before background offsets the badge from the corner, padding after it sets the
        // inner spacing. The 999dp radius is larger than half the height, so the ends are fully
        // round.
        Box(
            Modifier
                .align(Alignment.TopStart)
                .padding(12.dp)
                .background(Color(0xEBFFFFFF), RoundedCornerShape(999.dp))
                .padding(horizontal = 10.dp, vertical = 4.dp)
        ) {
            // Any state other than the two matched values, including unknown ones, is shown as
            // archived.
            Text(
                when (s.state) {
                    "active" -> "Activ"
                    "upload_closed" -> "Încărcări închise"
                    else -> "Arhivat"
                },
                color = Color(0xFF111111),
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.labelSmall
            )
        }
        Column(Modifier.align(Alignment.BottomStart).padding(14.dp)) {
            Text(
                s.title,
                color = Color.White,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1
            )
            val date = s.eventDate
            // With no date this line is skipped, and the counts line moves up under the title.
            if (date != null) {
                Text(roDate(date), color = Color(0xD9FFFFFF), style = MaterialTheme.typography.labelSmall)
            }
            // Only exactly 1 takes the singular: 1 album gives "1 album", but 0 gives "0 albume".
            // Guests are always plural, and size is shown as given.
            Text(
                "${s.albums} ${if (s.albums == 1) "album" else "albume"} · " +
                    "${s.photos} ${if (s.photos == 1) "fotografie" else "fotografii"} · " +
                    "${s.guests} invitați · ${s.size}",
                color = Color(0xD9FFFFFF),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1
            )
        }
    }
}
