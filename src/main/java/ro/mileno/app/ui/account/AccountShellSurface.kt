/*
 * Wraps the account shell's bottom bar in a Material surface with the theme's surface color and a
 * 12 dp shadow, passing every constructor value unchanged to AccountShellSurfaceBody.
 */
package ro.mileno.app.ui.account

import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class AccountShellSurface(private val route: String, private val nav: NavHostController, private val scope: CoroutineScope, private val drawer: DrawerState, private val vm: AccountViewModel, private val onLoggedOut: () -> Unit) {
    @Composable
    operator fun invoke() {
        Surface(
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 12.dp,
            content = { AccountShellSurfaceBody(route, nav, scope, drawer, vm, onLoggedOut)() },
        )
    }
}
