package ro.mileno.app.ui.account

import android.net.Uri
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
        // The start destination must match one of the routes registered below.
        NavHost(nav, startDestination = "home", modifier = Modifier.padding(padding)) {
            composable("home", content = homeContent(vm, nav))
            composable("events", content = eventsContent(vm, nav))
            composable("event/{id}/{title}", content = eventContent(vm, nav))
            composable("albums", content = albumsContent(vm, nav))
            composable("uploads", content = uploadsContent(vm))
            composable("activity", content = activityContent(vm))
            composable("guests", content = guestsContent(vm, nav))
            composable("album_qr/{code}/{title}", content = albumQrContent(nav))
            composable("gallery/{code}/{title}") { back ->
                val arguments = back.arguments
                // A missing argument becomes an empty string rather than null.
                val code = arguments?.getString("code").orEmpty()
                // The title segment is passed through Uri.decode before display, while code is
                // used exactly as read from the route.
                val title = Uri.decode(arguments?.getString("title").orEmpty())
                // Keyed on nav, so recompositions reuse the same back callback until the
                // controller changes.
                val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
                GalleryScreen(vm, code, title, onBack)
            }
            composable("moderate/{albumId}/{title}", content = moderateContent(vm, nav))
            composable("plan", content = planContent(vm))
            composable("stats", content = statsContent(vm, nav))
            composable("studio", content = studioContent(vm))
            composable("cont", content = contContent(vm, onLoggedOut))
        }
    }
}
