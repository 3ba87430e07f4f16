/*
 * Wraps a Material Card with the shared `cardShape`, the scheme's surface colour and a 1dp
 * `outlineVariant` border. It then lays out the caller's content in a Column with 16dp padding.
 */
package ro.mileno.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ro.mileno.app.ui.account.cardShape

/** White card with a hairline border; [content] is laid out in a padded column. */
@Composable
fun MilenoCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = modifier,
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // The content runs in ColumnScope, so callers stack children vertically and can use column
        // modifiers such as weight.
        Column(Modifier.padding(16.dp), content = content)
    }
}
