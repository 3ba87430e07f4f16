/*
 * Draws a five-slot bottom bar for the account area and sends each tap through one shared helper
 * that closes the drawer and navigates. Home, events and plan are highlighted when the current
 * route string matches them. The centre add slot sets the view model's requestCreate flag, then
 * goes to events. The last slot logs out through the view model and passes onLoggedOut on to it.
 */
package ro.mileno.app.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ro.mileno.app.ui.theme.LocalMilenoColors

@Composable
internal fun BottomBarContent(
    route: String,
    nav: NavHostController,
    scope: CoroutineScope,
    drawer: DrawerState,
    vm: AccountViewModel,
    onLoggedOut: () -> Unit
) {
    // Local shortcut that binds nav, scope and drawer, so each slot passes only its route string.
    fun go(target: String) = accountShellGo(nav, scope, drawer, target)
    val colors = LocalMilenoColors.current
    // Every child uses weight(1f), so the five slots split the width equally.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BottomItem(
            icon = Icons.Outlined.Home,
            label = "Acasă",
            selected = route == "home",
            modifier = Modifier.weight(1f),
            onClick = { go("home") }
        )
        BottomItem(
            icon = Icons.Outlined.CalendarMonth,
            label = "Evenimente",
            selected = route == "events",
            modifier = Modifier.weight(1f),
            onClick = { go("events") }
        )
        // Built inline instead of with BottomItem so it can show a filled accent circle; it never
        // has a selected state.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable {
                    // The flag is set before navigating, so it is already true when the move to
                    // events starts.
                    vm.requestCreate.value = true
                    go("events")
                },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .background(colors.accent, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Outlined.Add,
                    contentDescription = "Adaugă",
                    tint = Color(0xFF111111)
                )
            }
            Text(
                text = "Adaugă",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
        BottomItem(
            icon = Icons.Outlined.WorkspacePremium,
            label = "Planuri",
            selected = route == "plan",
            modifier = Modifier.weight(1f),
            onClick = { go("plan") }
        )
        // Logout ca al cincilea element: deconectează contul, apoi apelează onLoggedOut.
        // Nu e marcat selected, nu e o „rută" propriu-zisă.
        BottomItem(
            icon = Icons.AutoMirrored.Outlined.Logout,
            label = "Ieșire",
            selected = false,
            modifier = Modifier.weight(1f),
            onClick = { vm.logout(onLoggedOut) }
        )
    }
}

/** Închide sertarul și navighează, cu revenire pe acasă. */
internal fun accountShellGo(
    nav: NavHostController,
    scope: CoroutineScope,
    drawer: DrawerState,
    destination: String
) {
    // Closing the drawer suspends, so it runs in its own coroutine; the navigation below does not
    // wait for it to finish.
    scope.launch { drawer.close() }
    nav.navigate(destination) {
        // Going home pops the old home too, so only one home stays, e.g. home,events becomes home;
        // any other target keeps home underneath, e.g. home,plan going to events becomes
        // home,events.
        if (destination == "home") {
            popUpTo("home") { inclusive = true }
        } else {
            popUpTo("home")
        }
        // Stops a second copy being pushed when the target is already on top, e.g. tapping
        // Evenimente while on events.
        launchSingleTop = true
    }
}
