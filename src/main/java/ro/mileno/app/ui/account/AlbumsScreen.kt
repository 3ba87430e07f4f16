/*
 * Shows every album the view model loads, lets the user narrow the list to open or closed albums
 * with three pill toggles, and renders the result twice: as a snapping carousel of cover cards and
 * as a detail list. The selected filter is a key string held in composition state, and the visible
 * list is derived from it on each recomposition. Cover cards and list rows lead to the same event
 * route. FilterChipPill is the reusable toggle used for the filters.
 */
package ro.mileno.app.ui.account

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import ro.mileno.app.domain.AlbumFull
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.theme.LocalMilenoColors

@Composable
fun AlbumsScreen(vm: AccountViewModel, nav: NavHostController) {
    val albums by vm.allAlbums.collectAsState()
    // Holds one of three keys: "toate", "deschise" or "inchise". Any other value falls through to
    // the else branch below and shows all albums. Plain remember keeps it only while this
    // composable stays in composition.
    var filter by remember { mutableStateOf("toate") }
    // Keyed on Unit, so the load runs once when the screen enters composition. Until it finishes,
    // albums holds whatever value the flow already had.
    LaunchedEffect(Unit) { vm.loadAllAlbums() }
    // Counts come from the full list, not the filtered one, so the chip labels stay the same
    // whatever filter is active. For example, 5 albums with 3 open read "Toate 5", "Deschise 3"
    // and "Închise 2".
    val open = albums.count { it.open }
    val closed = albums.size - open
    val shown = when (filter) { "deschise" -> albums.filter { it.open }; "inchise" -> albums.filter { !it.open }; else -> albums }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("Albume", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChipPill("Toate ${albums.size}", filter == "toate") { filter = "toate" }
            FilterChipPill("Deschise $open", filter == "deschise") { filter = "deschise" }
            FilterChipPill("Închise $closed", filter == "inchise") { filter = "inchise" }
        }

        // The check uses the filtered list, so a filter with no matches shows the empty card even
        // when albums exist.
        if (shown.isEmpty()) {
            MilenoCard(Modifier.fillMaxWidth()) { EmptyAlbumsContent() }
        } else {
            // Cover carousel — 72% slides, snap per slide
            val slideW = (LocalConfiguration.current.screenWidthDp * 0.72f).dp
            // On a 400 dp wide screen a slide is 288 dp. With 12 dp spacing, part of the next
            // slide stays visible.
            val lazyState = rememberLazyListState()
            // Built on the same state the LazyRow uses, so a fling settles with a slide aligned
            // instead of stopping midway.
            val snap = rememberSnapFlingBehavior(lazyState)
            LazyRow(state = lazyState, flingBehavior = snap, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(shown.size) { i ->
                    val a = shown[i]
                    // Uri.encode escapes spaces, slashes and other reserved characters, so the
                    // event title stays a single path segment of the route. The list rows below
                    // build the identical route.
                    AlbumCoverCard(a, slideW) { nav.navigate("event/${a.eventId}/${Uri.encode(a.eventTitle)}") }
                }
            }
            // Details + manage list
            SectionHead("Detalii și administrare", "din pagina evenimentului")
            MilenoCard(Modifier.fillMaxWidth()) {
                shown.forEach { a ->
                    ListRow(
                        Icons.Outlined.Collections,
                        a.title,
                        a.eventTitle,
                        "${a.photoCount}${if (a.photoCount == 1) " fotografie" else " fotografii"}",
                        onClick = { nav.navigate("event/${a.eventId}/${Uri.encode(a.eventTitle)}") },
                    ) { AlbumRowExtra(a) }
                }
            }
        }
        // The Spacer adds extra room after the last card, at the end of the scrolled content.
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Children of the Box paint in order: grey fill, then image or placeholder, then the dark
 * gradient, then the text. Moving the gradient after the text would darken the labels.
 */
@Composable
private fun AlbumCoverCard(a: AlbumFull, width: Dp, onClick: () -> Unit) {
    Box(
        Modifier
            .width(width)
            .height(200.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFFE8E6E2))
            .clickable(onClick = onClick),
    ) {
        // A null cover leaves the grey fill visible behind the centered placeholder text.
        if (a.coverUrl != null) {
            AsyncImage(model = a.coverUrl, contentDescription = a.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Text("Fără fotografii", color = Color(0xFF8F9196), style = MaterialTheme.typography.labelMedium, modifier = Modifier.align(Alignment.Center))
        }
        // bottom veil
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0f to Color.Transparent, 1f to Color(0xCC000000))))
        // Pinned bottom-start so the labels sit over the darkest end of the gradient.
        Column(Modifier.align(Alignment.BottomStart).padding(14.dp), verticalArrangement = Arrangement.Top) {
            // maxLines = 1 keeps long titles from growing the card past its fixed 200 dp height.
            Text(a.title, color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall, maxLines = 1)
            Text("${a.eventTitle} · ${a.photoCount}${if (a.photoCount == 1) " fotografie" else " fotografii"}", color = Color(0xE6FFFFFF), style = MaterialTheme.typography.labelSmall, maxLines = 1)
        }
    }
}

@Composable
fun FilterChipPill(label: String, active: Boolean, onClick: () -> Unit) {
    val accent = LocalMilenoColors.current.accent
    Box(
        Modifier
            .background(if (active) accent else Color.White, RoundedCornerShape(999.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(label, color = if (active) Color(0xFF111111) else Color(0xFF44464B), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }
}
