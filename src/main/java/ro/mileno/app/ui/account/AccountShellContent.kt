/*
 * Builds the account area's navigation graph: one NavHost maps each route string to a destination,
 * and each destination gets the shared view model and, where it navigates, the same controller.
 * Destinations are called with the composable scope and back-stack entry. The gallery route is
 * built inline from its path arguments.
 */
package ro.mileno.app.ui.account

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

internal class AccountShellContent(
    private val nav: NavHostController,
    private val vm: AccountViewModel,
    private val onLoggedOut: () -> Unit,
) {
    @Composable
    fun Content(padding: PaddingValues) {
        // The start route must match one of the routes registered below, and the outer padding
        // applies to the whole host.
        NavHost(nav, startDestination = "home", modifier = Modifier.padding(padding)) {
            composable("home") { AccountShellHomeRoute(vm, nav)(this, it) }
            composable("events") { EventsDestination(vm, nav)(this, it) }
            composable("event/{id}/{title}") { EventDetailDestination(vm, nav)(this, it) }
            composable("albums") { AlbumsDestination(vm, nav)(this, it) }
            composable("uploads") { UploadsDestination(vm)(this, it) }
            composable("activity") { ActivityDestination(vm)(this, it) }
            composable("guests") { GuestsDestination(vm, nav)(this, it) }
            composable("album_qr/{code}/{title}") { AlbumQrDestination(nav)(this, it) }
            // The placeholder names here must match the getString keys read below.
            composable("gallery/{code}/{title}") { back ->
                val arguments = back.arguments
                // A missing argument becomes an empty string, so GalleryScreen never receives
                // null.
                val code = arguments?.getString("code").orEmpty()
                // Navigation has already decoded the title segment; code is used exactly as read
                // from the route.
                val title = arguments?.getString("title").orEmpty()
                // Keyed on nav, the same lambda survives recomposition; popBackStack's Boolean
                // result is dropped.
                val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
                GalleryScreen(vm, code, title, onBack)
            }
            composable("moderate/{albumId}/{title}") { AccountShellModerationRoute(vm, nav)(this, it) }
            composable("plan") { PlanDestination(vm)(this, it) }
            composable("stats") { StatsDestination(vm, nav)(this, it) }
            composable("studio") { StudioDestination(vm)(this, it) }
            // This is the only route that receives onLoggedOut.
            composable("cont") { ContDestination(vm, onLoggedOut)(this, it) }
        }
    }
}
