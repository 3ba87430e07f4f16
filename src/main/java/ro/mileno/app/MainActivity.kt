package ro.mileno.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import ro.mileno.app.data.auth.TokenStore
import ro.mileno.app.ui.nav.MilenoNavHost
import ro.mileno.app.ui.theme.MilenoTheme

/**
 * The app's one activity. It opens in the account when a session is stored; an album link that
 * starts it is handled by the NavHost's deep links.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loggedIn = TokenStore(this).hasSession
        setContent {
            MilenoTheme {
                MilenoNavHost(rememberNavController(), startLoggedIn = loggedIn)
            }
        }
    }
}
