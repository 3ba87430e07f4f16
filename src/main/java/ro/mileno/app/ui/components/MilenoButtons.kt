/*
 * Gives the app's three button kinds one look: the same rounded shape, inner padding, 48dp minimum
 * height and a bold single-line label. Primary and danger both pass through `FilledButton` and
 * differ only in colours. Secondary is an outlined button on white. Changing the shared values
 * below changes all three at once.
 */
package ro.mileno.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ro.mileno.app.ui.theme.LocalMilenoColors

/**
 * Shared by every variant, so all buttons keep matching corners and padding.
 */
private val buttonShape = RoundedCornerShape(14.dp)
private val buttonPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)

@Composable
private fun ButtonLabel(text: String) {
    // One line with an ellipsis: a long label is cut off instead of wrapping and making the button
    // taller.
    Text(text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
private fun FilledButton(text: String, onClick: () -> Unit, modifier: Modifier, enabled: Boolean, colors: ButtonColors) {
    // Arguments go by position in Button's order (onClick, modifier, enabled, shape, colors); the
    // 48dp minimum height is chained after the caller's modifier.
    Button(onClick, modifier.heightIn(min = 48.dp), enabled, buttonShape, colors, contentPadding = buttonPadding) { ButtonLabel(text) }
}

/** Main action: accent fill with dark ink, which reads better on the light accent than white. */
@Composable
fun MilenoPrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // The fill is read from `LocalMilenoColors`, while the text colour is a fixed dark ink.
    FilledButton(
        text, onClick, modifier, enabled,
        ButtonDefaults.buttonColors(containerColor = LocalMilenoColors.current.accent, contentColor = Color(0xFF111111)),
    )
}

/** Secondary action: white with a thin outline. */
@Composable
fun MilenoSecondaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Does not go through `FilledButton`; it keeps the same height, shape and padding but adds a
    // 1dp `outlineVariant` border.
    OutlinedButton(
        onClick, modifier.heightIn(min = 48.dp), enabled, buttonShape,
        ButtonDefaults.outlinedButtonColors(containerColor = Color.White, contentColor = MaterialTheme.colorScheme.onSurface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        contentPadding = buttonPadding,
    ) { ButtonLabel(text) }
}

/** Destructive action (delete, reject, logout). */
@Composable
fun MilenoDangerButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Uses the scheme's `error` and `onError`, so it follows whatever colour scheme MaterialTheme
    // supplies.
    FilledButton(
        text, onClick, modifier, enabled,
        ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = MaterialTheme.colorScheme.onError),
    )
}
