/*
 * Clamps the given value once and uses that same value for both the percentage text and the bar,
 * so the two always agree.
 */
package ro.mileno.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import ro.mileno.app.ui.theme.LocalMilenoColors
import kotlin.math.roundToInt

/** Labelled bar for a [value] from 0 to 1, with its percentage on the right. */
@Composable
fun MilenoProgressBar(value: Float, label: String) {
    // For example 1.3 becomes 1 and shows "100%", and -0.2 becomes 0 and shows "0%"; 0.456 stays
    // as it is and rounds to "46%".
    val v = value.coerceIn(0f, 1f)
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth()) {
            // The label takes all the free width, which pushes the percentage to the right end.
            Text(label, Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
            Text("${(v * 100).roundToInt()}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
        Spacer(Modifier.height(6.dp))
        // The progress is passed as a lambda reading the clamped `v`; the bar is 8dp high with
        // rounded ends and drawn in `accentInk`.
        LinearProgressIndicator(
            progress = { v },
            modifier = Modifier.fillMaxWidth().height(8.dp),
            color = LocalMilenoColors.current.accentInk,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
            strokeCap = StrokeCap.Round,
        )
    }
}
