/*
 * Adapts the account screen into a composable shaped like a navigation destination that carries a
 * log-out callback.
 */
package ro.mileno.app.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Destinația contului: afișează [ContScreen] cu callback-ul de log out.
 */
internal class ContDestination(
    private val vm: AccountViewModel,
    private val onLoggedOut: () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The log-out behaviour comes from the constructor's caller and is forwarded unchanged.
        ContScreen(vm, onLoggedOut)
    }
}
