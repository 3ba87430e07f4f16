/*
 * Shows the account activity list: the screen reads the view model's activity as Compose state,
 * asks the view model once to load entries, and renders either an empty-state card or a single
 * card with one row per entry. Data flows one way, from vm.activity into the UI, and the screen
 * only calls loadActivity without writing state itself.
 */
package ro.mileno.app.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ro.mileno.app.ui.components.MilenoCard

@Composable
fun ActivityScreen(vm: AccountViewModel) {
    val activity by vm.activity.collectAsState()
    // Keyed on Unit, the load starts once when the screen enters composition, not on each
    // recomposition; loaded entries reach the UI through the collected activity state, which
    // redraws the screen.
    LaunchedEffect(Unit) { vm.loadActivity(30) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Activitate", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
        Text(
            "Tot ce s-a întâmplat la evenimentele tale, în ordine.",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
        )
        // An empty list shows the empty card instead of rows, so the screen renders something
        // while activity has no entries.
        if (activity.isEmpty()) {
            MilenoCard(Modifier.fillMaxWidth()) { emptyActivityContent() }
        } else {
            MilenoCard(Modifier.fillMaxWidth()) {
                // Rows appear in the list's own order; any type other than upload, album or event
                // falls back to the history icon, so unknown types still render.
                activity.forEach { a ->
                    val icon = when (a.type) {
                        "upload" -> Icons.Outlined.Upload
                        "album" -> Icons.Outlined.Collections
                        "event" -> Icons.Outlined.CalendarMonth
                        else -> Icons.Outlined.History
                    }
                    // The whenAt value goes to roDate with withTime = true.
                    ListRow(icon, a.title, a.sub, roDate(a.whenAt, withTime = true))
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}
