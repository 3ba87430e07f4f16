package ro.mileno.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.mileno.app.data.auth.AuthRepository
import ro.mileno.app.data.auth.TokenStore
import ro.mileno.stubs.StartApp
import ro.mileno.stubs.StubEnv

/**
 * The UI tests' start: the stub server in its seeded state, WorkManager's test driver, and
 * MainActivity launched as the app starts (optionally logged in, or from an album link).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun startStub() {
        StubEnv.install()
        StubEnv.server.reset()
        // Lifecycle keeps its AndroidViewModelFactory in a static field, tied to the first test's
        // Application; a device has one Application, each Robolectric test a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .run { isAccessible = true; set(null, null) }
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
    }

    @After
    fun closeApp() {
        if (::scenario.isInitialized) scenario.close()
    }

    /** Stores a session of this stub account, as a login before the app was closed. */
    fun login(email: String) = runBlocking { AuthRepository(TokenStore(context)).login(email, "parola123") }

    /** Starts the app; with [email] a session of that stub account is stored first. */
    fun launch(email: String? = null, link: String? = null) {
        email?.let(::login)
        val intent = Intent(context, MainActivity::class.java)
        link?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        scenario = ActivityScenario.launch(intent)
        settle()
    }

    fun settle() = StartApp.settle(compose)

    fun texts() = StartApp.screenTexts(compose)

    fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun assertShown(text: String, substring: Boolean = false) =
        assertTrue("'$text' not on screen: ${texts()}", shown(text, substring))

    fun assertGone(text: String, substring: Boolean = false) =
        assertFalse("'$text' still on screen", shown(text, substring))

    fun openDrawer() {
        compose.onNodeWithContentDescription("Menu").performClick()
        settle()
    }

    /**
     * Taps a drawer entry: the drawer sits last in the tree (after the screen and the bottom bar,
     * which repeat some labels), and its rows overflow the test screen.
     */
    fun drawerTo(label: String) {
        openDrawer()
        scrollTap(compose.onAllNodesWithText(label).onLast())
    }

    /** Scrolls [node] into view, taps it and lets the app settle. */
    fun scrollTap(node: SemanticsNodeInteraction) {
        node.performScrollTo().performClick()
        settle()
    }

    /** Replaces the text of the field labelled [label]. */
    fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    /** Taps the first node with this text and lets the app settle. */
    fun tap(text: String, substring: Boolean = false) {
        compose.onAllNodesWithText(text, substring).onFirst().performClick()
        settle()
    }
}
