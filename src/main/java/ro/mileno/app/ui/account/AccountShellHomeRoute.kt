/*
 * Adapts the home destination for the navigation graph: invoking it renders HomeScreen with the
 * held view model and navigation controller.
 */
package ro.mileno.app.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AccountShellHomeRoute(private val vm: AccountViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        HomeScreen(
            vm = vm,
            nav = nav,
        )
    }
}
