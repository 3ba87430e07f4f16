package ro.mileno.app.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Brand colours outside the Material scheme: [accent] is a fill that carries dark text or icons,
 * [accentInk] is the darker shade for text and icons on white.
 */
@Immutable
data class MilenoColors(
    val accent: Color,
    val accentInk: Color,
)

internal val MilenoBrand = MilenoColors(accent = Color(0xFFFF8A5C), accentInk = Color(0xFFB4441B))

// The default lets a composable used outside MilenoTheme still read the brand colours.
val LocalMilenoColors = staticCompositionLocalOf { MilenoBrand }
