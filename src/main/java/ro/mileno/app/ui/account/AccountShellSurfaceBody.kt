/*
 * Forwards the route, navigation controller, coroutine scope, drawer state, view model and logout
 * callback to BottomBarContent unchanged; AccountShellSurface invokes it as its content.
 */
package ro.mileno.app.ui.account

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class AccountShellSurfaceBody(private val route: String, private val nav: NavHostController, private val scope: CoroutineScope, private val drawer: DrawerState, private val vm: AccountViewModel, private val onLoggedOut: () -> Unit) {
    @Composable
    operator fun invoke() {
        BottomBarContent(route, nav, scope, drawer, vm, onLoggedOut)
    }
}
