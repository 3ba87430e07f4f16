/*
 * Shows an album's QR screen from navigation arguments, and closing it pops the back stack.
 */
package ro.mileno.app.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Ecranul QR al unui album. `code` și `title` vin din argumentele de navigare;
 * închiderea face popBackStack.
 */
internal class AlbumQrDestination(
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        back: NavBackStackEntry,
    ) {
        val args = back.arguments
        // A null bundle or a missing key becomes an empty string, so the screen always gets
        // non-null text.
        val code = args?.getString("code").orEmpty()
        val title = args?.getString("title").orEmpty()
        // Remembered per nav controller, so recomposition reuses one lambda. The trailing Unit
        // discards popBackStack's Boolean result, which gives the lambda the type () -> Unit.
        val onClose = remember(nav) { { nav.popBackStack(); Unit } }
        AlbumQrScreen(code, title, onClose)
    }
}
