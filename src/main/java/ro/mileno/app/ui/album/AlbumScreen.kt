/*
 * Loads the guest album for `cod` once per code and renders everything in one LazyColumn: a header
 * row, then one of three states, which are a spinner while no result exists, an EmptyState with
 * the failure message, or the optional upload panel, an empty-photos placeholder and the photos in
 * rows of two. Tapping a photo stores its index in the saved `selected` state. A full-screen image
 * drawn over the list in the same Box shows that photo until a tap or back clears it. The saved
 * value is an index, so after recreation it is looked up again in the freshly loaded album.
 */
package ro.mileno.app.ui.album

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.ImageNotSupported
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ro.mileno.app.data.api.PlatformApi
import ro.mileno.app.ui.components.EmptyState
import ro.mileno.app.ui.upload.UploadPanel

/**
 * Albumul vazut de invitat: titlul, pozele aprobate cate doua pe rand, panoul de upload cand
 * albumul primeste poze. "Inapoi" apare doar cand exista o pagina dedesubt.
 */
@Composable
fun AlbumScreen(cod: String, onInapoi: (() -> Unit)?) {
    // Null while loading; the guest view needs no token.
    val result by produceState<Result<PlatformApi.GuestAlbum>?>(null, cod) { value = PlatformApi.guestAlbum(cod) }
    var selected by rememberSaveable { mutableStateOf<Int?>(null) }
    val album = result?.getOrNull()
    // Recomputed only when the album changes; for example 5 photos give rows of 2, 2 and 1, so
    // `rows.size` is 3, and a null album gives no rows.
    val rows = remember(album) { album?.photos.orEmpty().chunked(2) }
    // Keyed on `rows`, so the row content and its callback are rebuilt only when the rows change;
    // the callback writes `selected`.
    val rowContent = remember(rows) { GalleryRowContent(rows) { selected = it } }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The back button exists only when the caller passes a handler.
                    if (onInapoi != null) {
                        IconButton(onClick = onInapoi) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Inapoi") }
                    }
                    // Falls back to "Album" while loading and after a failure.
                    Text(
                        album?.title ?: "Album",
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.padding(horizontal = 8.dp).testTag("album-titlu"),
                    )
                }
            }
            when {
                // `result` is null only until `guestAlbum` returns.
                result == null -> item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                // Here `result` holds a failure; the exception's message is shown, or the fallback
                // text when it has none.
                album == null -> item {
                    EmptyState(
                        icon = Icons.Outlined.ImageNotSupported,
                        title = "Albumul nu poate fi deschis",
                        message = result?.exceptionOrNull()?.message ?: "Albumul nu exista.",
                    )
                }
                else -> {
                    // The panel is keyed by the album's own `code` from the response, not by
                    // `cod`, and sits above the photos.
                    if (album.uploadEnabled) item { Box(Modifier.padding(12.dp)) { UploadPanel(album.code) } }
                    // With no photos `rows` is empty, so the items call below adds nothing after
                    // this placeholder.
                    if (album.photos.isEmpty()) item {
                        EmptyState(
                            icon = Icons.Outlined.PhotoLibrary,
                            title = "Inca nu sunt poze",
                            message = "Pozele aprobate apar aici.",
                        )
                    }
                    // One lazy item per row; `i` is the row index, not a photo index.
                    items(rows.size) { i -> with(rowContent) { RowContent(i) } }
                }
            }
        }
        // The tapped photo, large; a tap or back closes it.
        val i = selected
        // `getOrNull` covers a saved index that no longer fits, or an album not yet loaded; then
        // nothing is drawn and `selected` keeps its value.
        val photo = i?.let { album?.photos?.getOrNull(it) }
        if (i != null && photo != null) {
            // Registered only while the large photo is shown, so otherwise back goes to the normal
            // handling.
            BackHandler { selected = null }
            // Drawn after the LazyColumn in the Box, so it lies on top; the black background hides
            // the list behind it, and `i + 1` makes the first photo "Poza 1".
            AsyncImage(
                model = photo.url,
                contentDescription = "Poza ${i + 1}, marita",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clickable { selected = null }
                    .testTag("poza-mare"),
            )
        }
    }
}
