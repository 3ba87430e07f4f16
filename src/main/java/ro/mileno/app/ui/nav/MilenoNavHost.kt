/*
 * Declares the app's navigation graph as a single composable that maps string routes to screens
 * and wires each screen's callbacks to navController calls. The starting route depends on
 * startLoggedIn, and the guest flow keeps Start at the bottom of the back stack through popUpTo.
 * Both the scan and manual-code paths converge on the album route, which deep links can also open
 * directly. Login, registration and logout swap between the guest and account flows by clearing
 * the other flow from the stack.
 */
package ro.mileno.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import ro.mileno.app.ui.account.AccountShell
import ro.mileno.app.ui.album.AlbumScreen
import ro.mileno.app.ui.auth.LoginScreen
import ro.mileno.app.ui.auth.RegisterScreen
import ro.mileno.app.ui.scan.ManualCodeScreen
import ro.mileno.app.ui.scan.ScanScreen
import ro.mileno.app.ui.start.StartScreen

/**
 * Graful de navigatie al aplicatiei. Doua fluxuri: invitat (start -> scan sau
 * cod manual -> album) si cont. Deep link-urile /a/{cod} intra direct in album.
 */
@Composable
fun MilenoNavHost(navController: NavHostController, startLoggedIn: Boolean) {
    // When startLoggedIn is true the graph opens on the account shell with no guest screens
    // beneath it; otherwise it opens on the guest Start screen.
    val start = if (startLoggedIn) "cont" else "invitat/start"

    NavHost(navController = navController, startDestination = start) {
        // --- Flux invitat ---
        composable("invitat/start") {
            StartScreen(
                onScan = { navController.navigate("invitat/scan") },
                onManualCode = { navController.navigate("invitat/cod-manual") },
                onLogin = { navController.navigate("auth/login") },
            )
        }
        composable("invitat/scan") {
            ScanScreen(
                onCodScanat = { cod ->
                    navController.navigate(Routes.album(cod)) {
                        // Scoate din stiva tot ce e deasupra ecranului de Start.
                        popUpTo("invitat/start")
                    }
                },
                onCodManual = {
                    navController.navigate("invitat/cod-manual") {
                        // Popping back to Start, not inclusive, leaves Start directly under the
                        // manual-code screen, so Back returns to Start rather than to the scanner.
                        popUpTo("invitat/start")
                    }
                },
            )
        }
        composable("invitat/cod-manual") {
            ManualCodeScreen(
                onCodeSubmitted = { cod ->
                    navController.navigate(Routes.album(cod)) {
                        popUpTo("invitat/start")
                    }
                },
            )
        }
        // Each of the four deep-link patterns captures the segment after /a/ into the same string
        // argument, cod, that in-app navigation fills.
        composable(
            route = "invitat/album/{cod}",
            arguments = listOf(navArgument("cod") { type = NavType.StringType }),
            deepLinks = listOf(
                navDeepLink { uriPattern = "https://photo-app.example/a/{cod}" },
                navDeepLink { uriPattern = "https://www.photo-app.example/a/{cod}" },
                navDeepLink { uriPattern = "http://photo-app.example/a/{cod}" },
                navDeepLink { uriPattern = "https://staging-photos.example/a/{cod}" },
            ),
        ) { backStackEntry ->
            val cod = backStackEntry.arguments?.getString("cod").orEmpty()
            // "Inapoi" exista doar daca albumul nu e singura pagina din stiva.
            val onInapoi: (() -> Unit)? = if (navController.previousBackStackEntry != null) {
                { navController.popBackStack() }
            } else {
                null
            }
            // If the cod argument is missing, AlbumScreen gets an empty string rather than null. A
            // null onInapoi tells it there is no earlier entry to go back to.
            AlbumScreen(cod = cod, onInapoi = onInapoi)
        }

        // --- Auth ---
        composable("auth/login") {
            // Login and registration both pop up to Start inclusive, so Back from the account
            // screen cannot return to the guest screens.
            LoginScreen(
                onLoggedIn = {
                    navController.navigate("cont") { popUpTo("invitat/start") { inclusive = true } }
                },
                onRegister = { navController.navigate("auth/inregistrare") },
            )
        }
        composable("auth/inregistrare") {
            RegisterScreen(
                onRegistered = {
                    navController.navigate("cont") { popUpTo("invitat/start") { inclusive = true } }
                },
            )
        }

        // --- Flux cont ---
        composable("cont") {
            // Logging out pops the account route inclusive before showing Start. Scanning from
            // here pushes the guest scanner on top of the account screen.
            AccountShell(
                onScan = { navController.navigate("invitat/scan") },
                onLoggedOut = {
                    navController.navigate("invitat/start") { popUpTo("cont") { inclusive = true } }
                },
            )
        }
    }
}
