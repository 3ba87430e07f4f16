package ro.mileno.app.ui.theme

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import ro.mileno.app.R

private val Inter = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_medium, FontWeight.Medium),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
    Font(R.font.inter_bold, FontWeight.Bold),
)

// Light scheme only: warm off-white background, white cards, dark ink; primary is the accent's
// dark shade so white text on it and Material widgets drawn in it stay readable.
private val scheme = lightColorScheme(
    primary = MilenoBrand.accentInk,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFE3D6),
    onPrimaryContainer = Color(0xFF3D1405),
    secondary = Color(0xFF44464B),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFE3D6),
    onSecondaryContainer = Color(0xFF3D1405),
    background = Color(0xFFF6F5F2),
    onBackground = Color(0xFF17181B),
    surface = Color.White,
    onSurface = Color(0xFF17181B),
    surfaceVariant = Color(0xFFF0EFEB),
    onSurfaceVariant = Color(0xFF5C5F66),
    // The baseline scheme's containers and tint are lavender; sheets, menus and dialogs stay neutral.
    surfaceTint = Color.White,
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color.White,
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color(0xFFF6F5F2),
    surfaceContainerHighest = Color(0xFFF0EFEB),
    outline = Color(0xFFB7B9BE),
    outlineVariant = Color(0xFFE3E2DE),
    error = Color(0xFFC62828),
    onError = Color.White,
)

private fun TextStyle.inter() = copy(fontFamily = Inter)

private val typography = Typography().run {
    Typography(
        displayLarge = displayLarge.inter(), displayMedium = displayMedium.inter(), displaySmall = displaySmall.inter(),
        headlineLarge = headlineLarge.inter(), headlineMedium = headlineMedium.inter(), headlineSmall = headlineSmall.inter(),
        titleLarge = titleLarge.inter(), titleMedium = titleMedium.inter(), titleSmall = titleSmall.inter(),
        bodyLarge = bodyLarge.inter(), bodyMedium = bodyMedium.inter(), bodySmall = bodySmall.inter(),
        labelLarge = labelLarge.inter(), labelMedium = labelMedium.inter(), labelSmall = labelSmall.inter(),
    )
}

@Composable
fun MilenoTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalMilenoColors provides MilenoBrand) {
        MaterialTheme(colorScheme = scheme, typography = typography) {
            // Screens outside the account Scaffold draw no background of their own; this gives
            // them the app background and dark text whatever the window theme is.
            Surface(Modifier.fillMaxSize(), color = scheme.background, content = content)
        }
    }
}
