/*
 * Builds a navigation drawer's content as one vertically scrolling column: a header row, one
 * clickable row per drawer item, a profile card shown only when a profile is loaded, and a logout
 * row. Each item row compares the current route with the item's route to pick its background, tint
 * and font weight, and a tap passes nav, scope, drawer and that route to accountShellGo. The
 * profile card reads profile.value during composition, so it appears or changes when that State
 * changes. The logout row hands onLoggedOut to model.logout. All state comes from the caller; the
 * composable itself remembers only the scroll position and the click lambdas.
 */
package ro.mileno.app.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import ro.mileno.app.ui.theme.LocalMilenoColors

@Composable
internal fun ColumnScope.AccountDrawerContent(
    drawerItems: List<DrawerItem>,
    model: AccountViewModel,
    onLoggedOut: () -> Unit,
    route: String,
    nav: NavHostController,
    scope: CoroutineScope,
    drawer: DrawerState,
    profile: State<AccountViewModel.Profile?>
) {
    // The scroll modifier comes before padding, so the 20dp inset belongs to the scrolled content
    // and moves with it instead of staying fixed at the edges.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The Surface has no content of its own; the empty 34dp Box only gives it a size, so
            // it draws as a plain rounded white square beside the title.
            Surface(
                shape = RoundedCornerShape(13.dp),
                color = Color.White,
                content = { Box(modifier = Modifier.size(34.dp)) }
            )
            Text(
                text = "Mileno",
                color = Color.White,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleLarge
            )
        }
        Spacer(modifier = Modifier.height(22.dp))
        for (item in drawerItems) {
            // This is exact string equality, so a current route such as "home" highlights only an
            // item whose route is exactly "home". At most one row is active when item routes are
            // distinct.
            val active = route == item.route
            // Inactive rows get a transparent background, so only the active row shows the rounded
            // accent fill.
            val accent =
                if (active) LocalMilenoColors.current.accent else Color.Transparent
            // The keys let the same lambda be reused across recompositions, and it is rebuilt only
            // when one of them changes. Because remember inside the loop is tied to position,
            // keying on item stops a reordered list from keeping an old route.
            val onClick: () -> Unit = remember(nav, scope, drawer, item) {
                { accountShellGo(nav, scope, drawer, item.route) }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = accent,
                        shape = RoundedCornerShape(14.dp)
                    )
                    .clickable(onClick = onClick)
                    .padding(horizontal = 14.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The description is null because the label Text next to the icon already names
                // the entry.
                Icon(
                    imageVector = item.icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(if (active) 0xFF111111 else 0xFFCFD1D6)
                )
                Text(
                    text = item.label,
                    color = Color(if (active) 0xFF111111 else 0xFFCFD1D6),
                    fontWeight = if (active) FontWeight.ExtraBold else FontWeight.Medium,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        // Reading the State here subscribes this composable to it. When the value goes from null
        // to a Profile, the card is composed; while it is null, the card is left out entirely.
        val currentProfile = profile.value
        if (currentProfile != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = Color(0xFF1E1F23),
                        shape = RoundedCornerShape(16.dp)
                    )
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                InitialsAvatar(currentProfile.name, 40)
                Column {
                    Text(
                        text = currentProfile.name,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // The proActive flag chooses between two fixed subtitle strings.
                    Text(
                        text = if (currentProfile.proActive) "Pro Plan" else "Cont gratuit",
                        color = Color(0xFF969BA5),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // This is remembered the same way as the item clicks. model.logout receives onLoggedOut
        // and decides when to call it.
        val onLogout: () -> Unit = remember(model, onLoggedOut) {
            { model.logout(onLoggedOut) }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onLogout)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.Logout,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color(0xFFFF8F8F)
            )
            Text(
                text = "Deconectare",
                color = Color(0xFFFF8F8F),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
