package ro.mileno.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import coil.Coil
import coil.ImageLoader
import ro.mileno.app.data.api.PlatformApi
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
        // Photos load through the app's one HTTP client too.
        Coil.setImageLoader(ImageLoader.Builder(this).okHttpClient { PlatformApi.http }.build())
        val loggedIn = TokenStore(this).hasSession
        setContent {
            MilenoTheme {
                MilenoNavHost(rememberNavController(), startLoggedIn = loggedIn)
            }
        }
    }
}
