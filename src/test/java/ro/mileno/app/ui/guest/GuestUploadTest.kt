/*
 * Runs a guest's upload from start to end: the guest saves a name on the album screen, the test
 * answers the photo picker through StubScanner with temporary files, and the app queues them.
 * WorkManager's test driver then releases the queued work, which posts the files to the stub's
 * upload endpoint. Assertions read both the on-screen counters and StubEnv.server's photos.
 * connect only releases work that is already enqueued, so it has to come after pick.
 */
package ro.mileno.app.ui.guest

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import ro.mileno.app.AppTest
import ro.mileno.stubs.StubEnv
import ro.mileno.stubs.StubScanner
import java.io.File

/** A guest's upload from the album screen: name, picker, queue, worker, totals, errors, cancel. */
class GuestUploadTest : AppTest() {
    private fun open(code: String) = launch(link = "https://photo-app.example/a/$code")

    private fun saveName(name: String) {
        compose.onNode(hasSetTextAction()).performTextInput(name)
        tap("Salveaza numele")
    }

    /** Picks [count] photos of [bytes] each: the picker's answer, files of the app's cache dir. */
    private fun pick(count: Int, bytes: Int = 2048) {
        tap("Alege poze din galerie")
        // The stub checks only each file's size against maxUploadBytes, so zero-filled files can
        // stand in for photos.
        val uris = List(count) { Uri.fromFile(File.createTempFile("poza", ".jpg", context.cacheDir).apply { writeBytes(ByteArray(bytes)) }) }
        // The answer to a multi-select: the first uri creates the ClipData and each of the others
        // is added as an item.
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        StubScanner.answer(scenario, Intent().apply { clipData = clip })
        settle()
    }

    /** The network is there: WorkManager's test driver runs what waits for it. */
    private fun connect() {
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // Only enqueued work waits on constraints, and get() blocks until the query returns.
        WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
            .forEach { driver.setAllConstraintsMet(it.id) }
        settle()
    }

    @Test
    fun nameIsAskedOncePerAlbumAndKept() {
        // The name is kept per album code: reopening NUNTA2026 skips the prompt, while BOTEZ2026X
        // asks again.
        open("NUNTA2026")
        assertShown("Salveaza numele")
        saveName("Fam. Pop")
        assertShown("Pozele apar in album ca: Fam. Pop")
        scenario.close()
        open("NUNTA2026")
        assertShown("Pozele apar in album ca: Fam. Pop")
        assertGone("Salveaza numele")
        scenario.close()
        open("BOTEZ2026X")
        assertShown("Salveaza numele")
    }

    @Test
    fun pickedPhotosAreUploadedUnderTheNameAndCounted() {
        open("BOTEZ2026X")
        saveName("Fam. Pop")
        pick(2)
        assertShown("In lucru: 2 · Reusite: 0 · Esuate: 0")
        connect()
        // Filtered by the guest's name, because the album also holds seeded photos from other
        // guests.
        val sent = StubEnv.server.photosIn("BOTEZ2026X").filter { it.guest == "Fam. Pop" }
        // The album moderates: the photos wait for the owner.
        assertEquals(listOf("pending", "pending"), sent.map { it.status })
        assertEquals(listOf(2048L, 2048L), sent.map { it.bytes })
        assertShown("Total 2 din 2")
        assertShown("In lucru: 0 · Reusite: 2 · Esuate: 0")
    }

    @Test
    fun refusedPhotoShowsTheServersErrorAndCancelAllStopsTheRest() {
        // Set before the album opens: the default 2048-byte picks exceed this limit and the
        // 500-byte ones do not.
        StubEnv.server.maxUploadBytes = 1000
        open("NUNTA2026")
        saveName("Fam. Pop")
        pick(1)
        connect()
        // The stub's 413 message, shown as the app received it; the limit is written as 1000 B
        // because it is under 1024.
        assertShown("Fotografia depaseste limita de 1000 B.")
        pick(2, bytes = 500)
        // The failed photo is still counted, and the two new ones wait because the network has not
        // been released yet.
        assertShown("In lucru: 2 · Reusite: 0 · Esuate: 1")
        tap("Anuleaza tot")
        assertShown("In lucru: 0 · Reusite: 0 · Esuate: 1")
        assertShown("Total 1 din 1")
        assertGone("Anuleaza tot")
        // Releasing the network again has to upload nothing, which shows that the cancelled work
        // left no queued uploads behind.
        connect()
        assertEquals(emptyList<Any>(), StubEnv.server.photosIn("NUNTA2026").filter { it.guest == "Fam. Pop" })
    }
}
