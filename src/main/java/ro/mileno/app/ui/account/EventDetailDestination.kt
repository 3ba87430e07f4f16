package ro.mileno.app.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Detaliul unui event. `id` și `title` vin din argumentele de navigare
 * (0, respectiv șir gol, când lipsesc).
 */
internal class EventDetailDestination(
    private val vm: AccountViewModel,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        back: NavBackStackEntry,
    ) {
        // Arguments arrive as strings: "42" gives 42, while an absent or non-numeric value such as
        // "4x" gives 0.
        val id = back.arguments?.getString("id")?.toIntOrNull() ?: 0
        val title = back.arguments?.getString("title").orEmpty()
        // A missing title reaches the screen as an empty string.
        EventDetailScreen(vm, id, title, nav)
    }
}
