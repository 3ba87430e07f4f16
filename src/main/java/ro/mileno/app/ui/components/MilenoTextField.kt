/*
 * Wraps OutlinedTextField as a full-width, single-line field with rounded corners, white fill and
 * brand-coloured focus. A single slot below the field shows either the error or the helper text.
 */
package ro.mileno.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ro.mileno.app.ui.theme.LocalMilenoColors

/**
 * Full-width single-line field. A non-null [error] marks the field and is shown beneath it in
 * place of [supportingText].
 */
@Composable
fun MilenoTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String? = null,
    error: String? = null,
    supportingText: String? = null,
) {
    // The error wins: with error "Obligatoriu" and a supporting text, only "Obligatoriu" shows;
    // with both null the slot is empty.
    val below = error ?: supportingText
    // `isError` depends only on `error` being non-null, so even an empty error string marks the
    // field. Only the focused border and label take `accentInk`, and the unfocused ones keep
    // Material's defaults.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        supportingText = below?.let { { Text(it) } },
        isError = error != null,
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White,
            focusedBorderColor = LocalMilenoColors.current.accentInk,
            focusedLabelColor = LocalMilenoColors.current.accentInk,
        ),
    )
}
