/*
 * Builds the post-login account screen: a modal navigation drawer wrapping a Scaffold whose top
 * bar, bottom bar and content all share one NavController, drawer state, coroutine scope and
 * AccountViewModel. The profile is loaded once when the shell enters composition, and its role
 * decides whether the extra "studio" drawer row appears. The route of the current back-stack entry
 * is passed to both the drawer and the bottom bar. BottomItem draws one bottom-bar tab whose icon
 * and label share a tint picked by its selected flag.
 */
package ro.mileno.app.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ro.mileno.app.ui.theme.LocalMilenoColors

/**
 * Shell-ul post-login: top bar cu scanare și meniu, drawer de navigare și bottom bar.
 */
@Composable
fun AccountShell(
    onScan: () -> Unit,
    onLoggedOut: () -> Unit,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse it and the drawer, bars and content all see the same state.
    val vm: AccountViewModel = viewModel()
    // Kept as State rather than a delegated value so it can be handed whole to the drawer content.
    val profile = vm.profile.collectAsState()
    val loggedOut by vm.loggedOut.collectAsState()
    // Keyed on Unit, so the load runs only when the shell enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { vm.loadProfile() }
    // Keyed on the flag, so this fires each time loggedOut turns true. It runs separately from the
    // logout rows of the drawer and the bottom bar, which call onLoggedOut once logout is done.
    LaunchedEffect(loggedOut) { if (loggedOut) onLoggedOut() }

    // A null profile also counts as owner, so before loading finishes the "studio" row is shown.
    // Role "member" gives false; any other role, or null, gives true.
    val isOwner = profile.value?.role != "member"

    val nav = rememberNavController()
    val drawer = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Opaque dark background for the drawer sheet, paired with white content color below.
    val ink = Color(0xFF17181B)

    // Rebuilt on each recomposition, so the "studio" row appears or disappears once the profile
    // changes. When present, it always sits just before "cont".
    val drawerItems = buildList {
        add(DrawerItem("home", "Acasă", Icons.Outlined.Home))
        add(DrawerItem("events", "Evenimente", Icons.Outlined.CalendarMonth))
        add(DrawerItem("albums", "Albume", Icons.Outlined.Collections))
        add(DrawerItem("uploads", "Uploaduri", Icons.Outlined.CloudUpload))
        add(DrawerItem("activity", "Activitate", Icons.Outlined.History))
        add(DrawerItem("guests", "Invitați", Icons.Outlined.Groups))
        add(DrawerItem("plan", "Planuri", Icons.Outlined.WorkspacePremium))
        add(DrawerItem("stats", "Statistici", Icons.Outlined.Insights))
        if (isOwner) add(DrawerItem("studio", "Echipa", Icons.Outlined.Groups))
        add(DrawerItem("cont", "Setări", Icons.Outlined.Settings))
    }

    // Observed as state, so each navigation recomposes the shell with the new route.
    val entry by nav.currentBackStackEntryAsState()
    // This is empty until the nav graph has a current entry; then no drawer row or tab is
    // highlighted.
    val route = entry?.destination?.route.orEmpty()

    ModalNavigationDrawer(
        drawerState = drawer,
        drawerContent = {
            ModalDrawerSheet(
                drawerContainerColor = ink,
                drawerContentColor = Color.White,
            ) {
                AccountDrawerContent(drawerItems, vm, onLoggedOut, route, nav, scope, drawer, profile)
            }
        },
    ) {
        Scaffold(
            topBar = { AccountShellRowContent(nav, scope, drawer, onScan)() },
            bottomBar = { AccountShellSurface(route, nav, scope, drawer, vm, onLoggedOut)() },
            containerColor = MaterialTheme.colorScheme.background,
        ) { innerPadding ->
            AccountShellContent(nav = nav, vm = vm, onLoggedOut = onLoggedOut).Content(innerPadding)
        }
    }
}

@Composable
internal fun BottomItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // One tint is shared by the icon and the label, so both switch color together.
    val tint = if (selected) LocalMilenoColors.current.accentInk
    else MaterialTheme.colorScheme.onSurfaceVariant
    // clickable comes before padding, so the 2.dp vertical padding is inside the tappable area.
    Column(
        modifier = modifier.clickable(onClick = onClick).padding(vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label doubles as the content description, so accessibility services read the same
        // text that is shown.
        Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(22.dp))
        Spacer(Modifier.height(2.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = tint, maxLines = 1)
    }
}
