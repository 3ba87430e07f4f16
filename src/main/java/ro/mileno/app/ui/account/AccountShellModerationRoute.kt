/*
 * Renders the moderation screen for a back stack entry, reading the album id and title from the
 * entry's arguments and supplying a callback that pops the back stack.
 */
package ro.mileno.app.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AccountShellModerationRoute(private val vm: AccountViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, back: NavBackStackEntry) {
        ModerationRoute(vm = vm, nav = nav, back = back)
    }
}

@Composable
private fun ModerationRoute(vm: AccountViewModel, nav: NavHostController, back: NavBackStackEntry) {
    // A missing or non-numeric albumId falls back to 0; for example "abc" yields 0.
    val aid = back.arguments?.getString("albumId")?.toIntOrNull() ?: 0
    val title = back.arguments?.getString("title").orEmpty()
    // Keyed on nav, so recompositions reuse the same lambda instance.
    val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
    ModerationScreen(vm, aid, title, onBack)
}
