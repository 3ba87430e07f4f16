/*
 * Renders a lazy-grid header row with a back button, a one-line bold title and a photo count. The
 * count is read from a State, so the count text recomposes whenever the total changes.
 */
package ro.mileno.app.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class GalleryHeaderItem(
    private val onBack: () -> Unit,
    private val title: String,
    private val total: State<Int>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        Row(
            Modifier.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Înapoi") }
            // weight(1f) gives the text column all the width left after the icon button, so a long
            // title is cut at one line.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                // Exactly 1 takes the singular wording, and any other count takes the plural, for
                // example 0 gives "0 fotografii".
                Text(
                    if (total.value == 1) "1 fotografie" else "${total.value} fotografii",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
