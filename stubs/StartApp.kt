// The start command's host: Robolectric stands in for the Android device. It launches MainActivity
// against the local stub server, prints the text the screen shows and writes a screenshot PNG.
// mvn -q test -Dtest=StartApp [-Dmileno.login=EMAIL:PASSWORD] [-Dmileno.link=URL]
package ro.mileno.stubs

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ro.mileno.app.MainActivity
import ro.mileno.app.data.auth.AuthRepository
import ro.mileno.app.data.auth.TokenStore
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        StubEnv.install()
        // Robolectric does not start the manifest's providers: start androidx.startup's (WorkManager)
        // as the device would.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val context = ApplicationProvider.getApplicationContext<Context>()
        StubCredentialProvider.install(context)
        System.getProperty("mileno.login")?.split(":", limit = 2)?.let { (email, password) ->
            println("Login: " + runBlocking { AuthRepository(TokenStore(context)).login(email, password) })
        }
        val intent = Intent(context, MainActivity::class.java)
        System.getProperty("mileno.link")?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            settle(compose)
            println("---- screen ----")
            screenTexts(compose).forEach(::println)
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File(System.getProperty("mileno.screenshot") ?: "target/screen.png")
                file.parentFile?.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("---- screenshot: $file")
            }
        }
    }

    companion object {
        /** Lets the screen's network loads (on Dispatchers.IO) finish and recompose. */
        fun settle(compose: ComposeTestRule) = repeat(8) { Thread.sleep(150); compose.waitForIdle() }

        /** Every text on the screen, in tree order. */
        fun screenTexts(compose: ComposeTestRule): List<String> =
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
    }
}
