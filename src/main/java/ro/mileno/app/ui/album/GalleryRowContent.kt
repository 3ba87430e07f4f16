/*
 * Renders one row of a two-column photo grid inside a lazy list. The class keeps the row lists and
 * a tap callback, and RowContent looks up rows[rowIndex], works out a flat photo number for each
 * cell and passes that number to onOpenPhoto when the cell is tapped.
 */
package ro.mileno.app.ui.album

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import ro.mileno.app.data.api.PlatformApi

/**
 * One row of the gallery list: the photos of `rows[rowIndex]` side by side,
 * with a spacer filling the second slot when the row holds a single photo.
 */
class GalleryRowContent(
    private val rows: List<List<PlatformApi.PlatformPhoto>>,
    private val onOpenPhoto: (Int) -> Unit,
) {
    /**
     * Must be called from a lazy list item, and rowIndex must be within rows, or rows[rowIndex]
     * throws IndexOutOfBoundsException.
     */
    @Composable
    fun LazyItemScope.RowContent(rowIndex: Int) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The flat index is rowIndex * 2 + i, so the second cell of row 3 gives 7; this
            // matches the photo's place in the flat list only if every earlier row holds exactly
            // two photos.
            rows[rowIndex].forEachIndexed { i, photo ->
                val index = rowIndex * 2 + i
                // remember the specific click lambda so Compose doesn't re-allocate
                // a new lambda on every recomposition of the cell.
                val onClick = remember(onOpenPhoto, index) { { onOpenPhoto(index) } }
                // Weight 1 with aspect ratio 1 makes the two cells equal squares sharing the width
                // left after the 10 dp gap. Crop fills each square, and the grey background shows
                // until the image loads.
                AsyncImage(
                    model = photo.thumbUrl,
                    contentDescription = "Poza ${index + 1}",
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color(0xFFE8E6E2))
                        .clickable(onClick = onClick),
                    contentScale = ContentScale.Crop,
                )
            }
            // Without this spacer a lone photo's weight would take the whole row, drawing it twice
            // as wide as the photos in full rows.
            if (rows[rowIndex].size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
