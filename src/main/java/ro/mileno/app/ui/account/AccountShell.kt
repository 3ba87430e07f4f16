package ro.mileno.app.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import ro.mileno.app.ui.theme.LocalMilenoColors

/**
 * Shell-ul post-login: top bar cu meniu (stânga) și scanare (dreapta),
 * drawer de navigare și bottom bar.
 */
@Composable
fun AccountShell(
    onScan: () -> Unit,
    onLoggedOut: () -> Unit,
) {
    val vm: AccountViewModel = viewModel()
    val profile by vm.profile.collectAsState()
    val loggedOut by vm.loggedOut.collectAsState()
    // Keyed on Unit, so the profile loads once each time the shell enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { vm.loadProfile() }
    // Keyed on the flag, so this fires each time loggedOut turns true. It runs separately from the
    // direct onLoggedOut calls in the logout row and the Cont tab.
    LaunchedEffect(loggedOut) { if (loggedOut) onLoggedOut() }

    // A null profile, before loading or if loading fails, counts as owner, as does any role other
    // than "member". So the "studio" entry shows until a loaded profile says "member".
    val isOwner = profile?.role != "member"

    val nav = rememberNavController()
    val drawer = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Navighează la o rută păstrând starea tab-urilor și închide drawer-ul.
    fun go(route: String) {
        // Everything above "home" is popped with its state saved, so Back from any destination
        // lands on home. Revisiting a destination restores its saved state instead of stacking a
        // second copy. popUpTo has no effect if "home" is not on the back stack.
        nav.navigate(route) {
            popUpTo("home") { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
        // Closing the drawer suspends, so it runs in the shell's scope. It is also called from the
        // bottom bar, when the drawer is already closed.
        scope.launch { drawer.close() }
    }

    val ink = Color(0xFF17181B)

    val drawerItems = buildList {
        add(DrawerItem("home", "Acasă", Icons.Outlined.Home))
        add(DrawerItem("events", "Evenimente", Icons.Outlined.CalendarMonth))
        add(DrawerItem("albums", "Albume", Icons.Outlined.Collections))
        add(DrawerItem("uploads", "Uploaduri", Icons.Outlined.CloudUpload))
        add(DrawerItem("activity", "Activitate", Icons.Outlined.History))
        add(DrawerItem("guests", "Invitați", Icons.Outlined.Groups))
        add(DrawerItem("plan", "Planuri", Icons.Outlined.WorkspacePremium))
        add(DrawerItem("stats", "Statistici", Icons.Outlined.Insights))
        // This is inserted before "cont" so the settings row always stays last.
        if (isOwner) add(DrawerItem("studio", "Echipa", Icons.Outlined.Groups))
        add(DrawerItem("cont", "Setări", Icons.Outlined.Settings))
    }

    val entry by nav.currentBackStackEntryAsState()
    // This is null until the nav graph has a current entry; then no drawer row or tab is
    // highlighted.
    val route = entry?.destination?.route

    ModalNavigationDrawer(
        drawerState = drawer,
        drawerContent = {
            ModalDrawerSheet(
                drawerContainerColor = ink,
                drawerContentColor = Color.White,
            ) {
                Column(
                    Modifier
                        .padding(horizontal = 18.dp)
                        .padding(top = 24.dp),
                ) {
                    Text(
                        profile?.fullName ?: "Profilul tău",
                        style = MaterialTheme.typography.titleMedium,
                        color = Color.White,
                    )
                    // The color's 0.6 alpha and the alpha(0.6f) modifier multiply, so the email
                    // draws at about 0.6 × 0.6 = 0.36 opacity.
                    Text(
                        profile?.email ?: "",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White.copy(alpha = 0.6f),
                        modifier =
                            Modifier
                                .padding(top = 2.dp)
                                .alpha(0.6f),
                    )
                    Box(
                        Modifier
                            .padding(vertical = 22.dp)
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color.White.copy(alpha = 0.1f)),
                    )
                }
                Column(
                    Modifier.padding(horizontal = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // A row is active only when the current route string equals its route exactly.
                    drawerItems.forEach { d ->
                        AccountDrawerRow(
                            item = d,
                            active = route == d.route,
                            onClick = {
                                go(d.route)
                            },
                        )
                    }
                    Box(
                        Modifier
                            .padding(vertical = 14.dp, horizontal = 8.dp)
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color.White.copy(alpha = 0.1f)),
                    )
                    // "__logout__" is never passed to go() and active is fixed at false, so the
                    // route string only fills the DrawerItem field. The drawer close is launched
                    // without waiting, then logout and onLoggedOut run at once.
                    AccountDrawerRow(
                        item =
                            DrawerItem(
                                "__logout__",
                                "Deconectează-te",
                                Icons.Outlined.Logout,
                                danger = true,
                            ),
                        active = false,
                        onClick = {
                            scope.launch { drawer.close() }
                            vm.logout()
                            onLoggedOut()
                        },
                    )
                }
            }
        },
    ) {
        // The bar's height(56.dp) comes after statusBarsPadding, so the 56 dp holds the content
        // and the status-bar inset is added on top.
        Scaffold(
            topBar = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.background)
                        .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
                        .padding(horizontal = 14.dp)
                        .statusBarsPadding()
                        .height(56.dp),
                ) {
                    // clip comes before clickable so the touch ripple is circular. clickable takes
                    // a callback rather than a suspend call, hence the launch.
                    Box(
                        Modifier
                            .align(Alignment.CenterStart)
                            .size(40.dp)
                            .clip(CircleShape)
                            .clickable { scope.launch { drawer.open() } },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Outlined.Menu, contentDescription = "Meniu",
                            tint = ink, modifier = Modifier.size(26.dp))
                    }
                    Text(
                        "pengu",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Black,
                        color = ink,
                        modifier = Modifier.align(Alignment.Center),
                    )
                    // clip comes before background, so the ink fill is a circle.
                    Box(
                        Modifier
                            .align(Alignment.CenterEnd)
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(ink)
                            .clickable(onClick = onScan),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Outlined.PhotoCamera, contentDescription = "Scan",
                            tint = Color.White, modifier = Modifier.size(20.dp))
                    }
                }
            },
            bottomBar = {
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.background,
                    tonalElevation = 0.dp,
                ) {
                    // Each of the five tabs takes weight(1f), so they split the bar width equally.
                    // That is why the longer labels are abbreviated.
                    BottomItem(
                        Icons.Outlined.Home,
                        "Acasă",
                        route == "home",
                        Modifier.weight(1f),
                        { go("home") },
                    )
                    BottomItem(
                        Icons.Outlined.CalendarMonth,
                        "Evenim.",
                        route == "events",
                        Modifier.weight(1f),
                        { go("events") },
                    )
                    BottomItem(
                        Icons.Outlined.Collections,
                        "Albume",
                        route == "albums",
                        Modifier.weight(1f),
                        { go("albums") },
                    )
                    BottomItem(
                        Icons.Outlined.History,
                        "Activit.",
                        route == "activity",
                        Modifier.weight(1f),
                        { go("activity") },
                    )
                    // Unlike the other tabs, this one never navigates. Tapping it calls logout and
                    // onLoggedOut, yet it still highlights when the current route is "cont".
                    BottomItem(
                        Icons.Outlined.Settings,
                        "Cont",
                        route == "cont",
                        Modifier.weight(1f),
                    ) {
                        vm.logout(); onLoggedOut(); Unit
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { innerPadding ->
            AccountShellContent(nav = nav, vm = vm, onLoggedOut = onLoggedOut)
        }
    }
}

@Composable
private fun BottomItem(
    icon: ImageVector,
    label: String,
    active: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val tint = if (active) LocalMilenoColors.current.accentInk
    else MaterialTheme.colorScheme.onSurfaceVariant
    // clickable sits outside the padding, so the vertical padding is part of the touch area.
    Column(
        modifier = modifier.clickable(onClick = onClick).padding(vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(22.dp))
        Spacer(Modifier.height(2.dp))
        // maxLines = 1 keeps every label to a single line within its equal-width slot.
        Text(label, style = MaterialTheme.typography.labelSmall, color = tint, maxLines = 1)
    }
}
