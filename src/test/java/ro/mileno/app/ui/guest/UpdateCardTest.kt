/*
 * Replaces the app's update-manager factory with Play Core's FakeAppUpdateManager. The test checks
 * that the update card appears only once the fake reports an update, and that tapping the card
 * starts the immediate flow. The real factory is put back after each test.
 */
package ro.mileno.app.ui.guest

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import ro.mileno.app.AppTest
import ro.mileno.app.ui.update.appUpdateManagerFactory

class UpdateCardTest : AppTest() {
    private val realStore = appUpdateManagerFactory

    @After
    fun restoreStore() {
        appUpdateManagerFactory = realStore
    }

    @Test
    fun cardShowsOnlyWhenTheStoreHasAnUpdateAndStartsIt() {
        val store = FakeAppUpdateManager(context)
        appUpdateManagerFactory = { store }
        launch()
        assertGone("Versiune noua disponibila")
        scenario.close()
        // Takes effect only on the next launch, which is why the scenario is closed and launched
        // again.
        store.setUpdateAvailable(2)
        launch()
        assertShown("Versiune noua disponibila")
        tap("Actualizeaza")
        assertTrue(store.isImmediateFlowVisible)
    }
}
