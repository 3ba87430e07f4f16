/*
 * Adapts the album list screen into a composable function object shaped like a navigation
 * destination's content lambda.
 */
package ro.mileno.app.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Destinația listei de albume: afișează [AlbumsScreen].
 */
internal class AlbumsDestination(
    private val vm: AccountViewModel,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Hands the screen both the shared view model and the nav controller received at
        // construction.
        AlbumsScreen(vm, nav)
    }
}
