/*
 * Tests the owner gallery and the moderation queue against the stub server. The gallery loads in
 * pages as its grid scrolls and shows a tapped photo large. Pending photos are approved one at a
 * time, or rejected all at once after a confirm. AccountViewModel drops a gallery answer that
 * arrives after the user has moved to another album.
 */
package ro.mileno.app.ui.account

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import okhttp3.mockwebserver.MockResponse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ro.mileno.app.AppTest
import ro.mileno.stubs.StubEnv
import java.util.concurrent.TimeUnit

class GalleryModerationTest : AppTest() {
    @Test
    fun galleryPagesOnScrollAndShowsATappedPhotoLarge() {
        launch(email = "ana@example.com")
        tap("Evenimente")
        // The default small screen keeps the grid's second page out of view; these lie below the fold.
        listOf("Nunta Ana & Mihai", "Deschide galeria").forEach { scrollTap(compose.onAllNodesWithText(it).onFirst()) }
        assertShown("30 fotografii")
        // The newest photo comes first: seeded as Maria's, 4,213,000 bytes.
        compose.onAllNodesWithTag("gallery_photo").onFirst().performClick()
        settle()
        // 4,213,000 bytes divided by 1,048,576 is about 4.02, shown with one decimal as 4.0 MB.
        assertShown("Maria · 4.0 MB")
        tap("Închide")
        assertGone("Maria · 4.0 MB")

        // Header + the stub's first page of 24; the next page comes only once its last cell is in view.
        val grid = compose.onNodeWithTag("gallery_grid")
        // Index 25 does not exist yet: the header and 24 photos fill indices 0 to 24.
        assertTrue(runCatching { grid.performScrollToIndex(25) }.isFailure)
        // Bringing the last loaded cell, index 24, into view loads the next page. After that, the
        // header and 30 photos end at index 30.
        grid.performScrollToIndex(24)
        settle()
        grid.performScrollToIndex(30)
        assertTrue(runCatching { grid.performScrollToIndex(31) }.isFailure)
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun pendingPhotosAreApprovedOrRejectedInTwoSteps() {
        fun pending() = StubEnv.server.photosIn("BOTEZ2026X").count { it.status == "pending" }
        launch(email = "ana@example.com")
        tap("Evenimente")
        tap("Botezul lui Luca")
        tap("Moderare (2)")
        assertShown("0 din 2 selectate")
        // The first clickable node inside the scrollable list is the first pending photo, and
        // tapping it selects it.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())).onFirst().performClick()
        settle()
        tap("Aproba")
        // After one approval, one photo is still pending and the selection is empty.
        assertShown("0 din 1 selectate")
        assertEquals(1, pending())

        tap("Selecteaza tot")
        tap("Respinge")
        assertShown("Confirmi pentru 1 poze?", substring = true)
        // The rejection waits for the confirm, so the count is still 1.
        assertEquals(1, pending())
        tap("Respinge definitiv")
        assertShown("Nicio poza in asteptare")
        // The album ends with no pending photo and 4 photos held in the stub.
        assertEquals(0 to 4, pending() to StubEnv.server.photosIn("BOTEZ2026X").size)
    }

    @Test
    fun anAnswerForTheAlbumLeftBeforeItCameIsDropped() {
        login("ana@example.com")
        val vm = AccountViewModel(context as Application)
        // The first gallery request gets its headers only after 1.5 s, with a body claiming 30
        // photos and more to come.
        StubEnv.server.answerNext(MockResponse().setHeadersDelay(1500, TimeUnit.MILLISECONDS)
            .setBody("""{"ok":true,"photos":[],"total":30,"has_more":true}"""))
        vm.loadGallery("NUNTA2026")
        // Half a second in, the first answer is still on its way.
        Thread.sleep(500)
        // A second album is chosen while the first one's answer is on its way.
        vm.loadGallery("BOTEZ2026X")
        // Waits past the delayed answer, then idles the main looper so that posted updates are
        // applied before the checks.
        Thread.sleep(2500)
        shadowOf(Looper.getMainLooper()).idle()
        // The total is BOTEZ2026X's 3, not the late answer's 30, and loading has finished.
        assertEquals(3 to false, vm.galleryTotal.value to vm.galleryLoading.value)
        assertEquals(3, vm.galleryPhotos.value.size)
    }
}
