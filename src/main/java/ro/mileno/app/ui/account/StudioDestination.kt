/*
 * Adapts the studio screen into a composable function object shaped like a navigation
 * destination's content lambda.
 */
package ro.mileno.app.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Destinația studio: afișează [StudioScreen].
 */
internal class StudioDestination(
    private val vm: AccountViewModel,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Only the view model from the constructor feeds the screen.
        StudioScreen(vm)
    }
}
