package ro.mileno.app.ui.account

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ro.mileno.app.domain.OwnerPhoto
import ro.mileno.app.ui.components.MilenoSecondaryButton

@Composable
fun GalleryScreen(vm: AccountViewModel, code: String, title: String, onBack: () -> Unit) {
    val photos by vm.galleryPhotos.collectAsState()
    val total = vm.galleryTotal.collectAsState()
    val selected = remember { mutableStateOf<OwnerPhoto?>(null) }
    val header = remember(onBack, title, total) { GalleryHeaderItem(onBack, title, total) }
    val loadMore = remember(vm) { LoadMoreGallery(vm) }

    LaunchedEffect(code) { vm.loadGallery(code) }
    // Back closes the large photo first, then leaves the gallery.
    BackHandler(enabled = selected.value != null) { selected.value = null }

    Box(Modifier.fillMaxSize()) {
        LazyVerticalGrid(
            GridCells.Fixed(3),
            Modifier.fillMaxSize().testTag("gallery_grid"),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            item(span = { GridItemSpan(maxLineSpan) }) { with(header) { invoke() } }
            itemsIndexed(photos, key = { _, p -> p.id }) { i, p ->
                // The last cell asks for the next page once it is composed, i.e. scrolled into view;
                // keyed on the size, so each new last cell asks once. The view model skips when no page is left.
                if (i == photos.lastIndex) LaunchedEffect(photos.size, loadMore)
                Box(
                    Modifier.aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                        .clickable(onClick = GallerySelectPhoto(p, selected)).testTag("gallery_photo"),
                ) { Thumb(p.thumb, fill = true) }
            }
        }
        selected.value?.let { p ->
            // Tapping anywhere on the large view closes it, as does the button.
            Column(
                Modifier.fillMaxSize().background(Color(0xF2000000)).clickable { selected.value = null }.padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AsyncImage(p.disp, p.uploader, Modifier.fillMaxWidth().weight(1f, fill = false), contentScale = ContentScale.Fit)
                Spacer(Modifier.height(10.dp))
                Text("${p.uploader ?: "Invitat"} · ${p.size}", color = Color.White, style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(10.dp))
                MilenoSecondaryButton("Închide", { selected.value = null })
            }
        }
    }
}
