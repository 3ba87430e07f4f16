/*
 * Adapts the event list screen into a composable function object shaped like a navigation
 * destination's content lambda.
 */
package ro.mileno.app.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Destinația listei de evenimente: afișează [EventsScreen].
 */
internal class EventsDestination(
    private val vm: AccountViewModel,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The screen gets the constructor's view model and nav controller, not anything from the
        // back-stack entry.
        EventsScreen(vm, nav)
    }
}
