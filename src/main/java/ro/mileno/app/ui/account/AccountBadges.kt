package ro.mileno.app.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ro.mileno.app.domain.AlbumFull
import ro.mileno.app.ui.theme.LocalMilenoColors

/** Corner shape of the account cards (MilenoCard and the album tiles). */
val cardShape = RoundedCornerShape(18.dp)

/** Photo thumbnail: a 56dp tile, or with [fill] the whole parent; a grey placeholder without [url]. */
@Composable
fun Thumb(url: String?, fill: Boolean = false) {
    val base = if (fill) Modifier.fillMaxSize() else Modifier.size(56.dp).clip(RoundedCornerShape(12.dp))
    Box(base.background(Color(0xFFE8E6E2)), contentAlignment = Alignment.Center) {
        if (url != null) {
            AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(Icons.Outlined.Image, contentDescription = null, tint = Color(0xFF8F9196))
        }
    }
}

/** Small rounded label; each [PillKind] has its own background and a text colour readable on it. */
@Composable
fun Pill(text: String, kind: PillKind) {
    val (bg, fg) = when (kind) {
        PillKind.Accent -> LocalMilenoColors.current.accent.copy(alpha = 0.2f) to LocalMilenoColors.current.accentInk
        PillKind.Gray -> Color(0xFFEDEDEA) to Color(0xFF44464B)
        PillKind.Green -> Color(0xFFE2F4E8) to Color(0xFF1D6B3E)
    }
    Text(
        text,
        Modifier.background(bg, RoundedCornerShape(999.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = fg, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall, maxLines = 1,
    )
}

/** Round avatar with up to two initials of [name]; [size] in dp. */
@Composable
fun InitialsAvatar(name: String, size: Int) {
    val initials = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
    Box(Modifier.size(size.dp).background(LocalMilenoColors.current.accent, CircleShape), contentAlignment = Alignment.Center) {
        Text(initials, color = Color(0xFF111111), fontWeight = FontWeight.Bold, fontSize = (size * 0.38f).sp)
    }
}

/** State pills under an album's row: taking photos or why not, and pending photos. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AlbumRowExtra(a: AlbumFull) {
    // Flows onto a second line when the row beside a trailing value is too narrow for both pills.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        when {
            a.open -> Pill("Primește poze", PillKind.Accent)
            !a.isActive -> Pill("Link oprit", PillKind.Gray)
            else -> Pill("Încărcări închise", PillKind.Gray)
        }
        if (a.pendingCount > 0) Pill("${a.pendingCount} în așteptare", PillKind.Green)
    }
}
