/*
 * Draws a centred column with a tinted circle holding the icon, a bold title, a muted message and
 * the caller's action if one is given, with 6dp between them. Both brand colours come from
 * `LocalMilenoColors`, so the placeholder follows whatever colours the nearest provider sets.
 */
package ro.mileno.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ro.mileno.app.ui.theme.LocalMilenoColors

/** Centred placeholder for an empty list: icon, title, message and an optional [action]. */
@Composable
fun EmptyState(icon: ImageVector, title: String, message: String, action: (@Composable () -> Unit)? = null) {
    // Horizontal centring plus `TextAlign.Center` keep wrapped titles and messages centred line by
    // line.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 16.dp, horizontal = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The circle is the accent at 16% alpha, a pale fill; the icon inside uses `accentInk` so
        // it stands out on it.
        Box(
            Modifier.size(56.dp).background(LocalMilenoColors.current.accent.copy(alpha = 0.16f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description leaves the icon out of accessibility text; the title and
            // message below are what gets read.
            Icon(icon, contentDescription = null, tint = LocalMilenoColors.current.accentInk)
        }
        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center)
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        // The action gets 8dp of extra space above it, on top of the column's 6dp spacing.
        if (action != null) Box(Modifier.padding(top = 8.dp)) { action() }
    }
}
