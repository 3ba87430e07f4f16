/*
 * Runs UploadWorker directly through TestListenableWorkerBuilder, with chosen input and
 * run-attempt counts, against the stub server, and compares the Result it returns. Missing input
 * and oversized photos fail before any upload. A 429 gives retry at any attempt, while a 503 gives
 * retry below MAX_ATTEMPTS and failure at it. A success outputs the stored photo's id and status.
 */
package ro.mileno.app.data.upload

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.mileno.app.data.upload.UploadWorker.Companion.KEY_ALBUM_CODE
import ro.mileno.app.data.upload.UploadWorker.Companion.KEY_ERROR
import ro.mileno.app.data.upload.UploadWorker.Companion.KEY_GUEST_NAME
import ro.mileno.app.data.upload.UploadWorker.Companion.KEY_PHOTO_URI
import ro.mileno.stubs.StubEnv
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        StubEnv.install()
        StubEnv.server.reset()
    }

    private fun photo(bytes: Long = 2048): Uri =
        Uri.fromFile(File.createTempFile("poza", ".jpg", ctx.cacheDir).apply { RandomAccessFile(this, "rw").use { it.setLength(bytes) } })

    /**
     * A complete, valid input for album NUNTA2026 and guest Ion; the missing-input cases build
     * their own partial data instead.
     */
    private fun input(uri: Uri = photo()) = workDataOf(KEY_ALBUM_CODE to "NUNTA2026", KEY_PHOTO_URI to uri.toString(), KEY_GUEST_NAME to "Ion")

    private fun run(input: Data, attempt: Int = 0) = runBlocking {
        // setRunAttemptCount sets the attempt number the worker sees, so a test can reach the
        // retry limit without running the earlier attempts.
        TestListenableWorkerBuilder<UploadWorker>(ctx).setInputData(input).setRunAttemptCount(attempt).build().doWork()
    }

    /**
     * Failure results carry the message under KEY_ERROR, and assertEquals compares this output
     * data too.
     */
    private fun failure(message: String) = Result.failure(workDataOf(KEY_ERROR to message))

    @Test
    fun missingInputAndTooLargePhotosFailAtOnce() {
        assertEquals(failure("Lipseste codul albumului"), run(workDataOf(KEY_PHOTO_URI to photo().toString())))
        assertEquals(failure("Lipseste poza"), run(workDataOf(KEY_ALBUM_CODE to "NUNTA2026")))
        // MAX_PHOTO_BYTES + 1 is the smallest size that must be refused.
        assertEquals(failure("Poza depaseste limita de 60MB"), run(input(photo(UploadWorker.MAX_PHOTO_BYTES + 1))))
        // None of the three runs reached the server.
        assertEquals(emptyList<Any>(), StubEnv.server.photosIn("NUNTA2026").filter { it.guest == "Ion" })
    }

    @Test
    fun rateLimitIsAlwaysRetriedAndTransientErrorsWithinTheBudget() {
        StubEnv.server.answerNext(MockResponse().setResponseCode(429))
        // Even at attempt 20, a 429 still gives retry.
        assertEquals(Result.retry(), run(input(), attempt = 20))
        StubEnv.server.answerNext(MockResponse().setResponseCode(503))
        // The same 503 retries at MAX_ATTEMPTS - 1 and fails at MAX_ATTEMPTS, which places the
        // budget's edge between the two.
        assertEquals(Result.retry(), run(input(), attempt = UploadWorker.MAX_ATTEMPTS - 1))
        StubEnv.server.answerNext(MockResponse().setResponseCode(503))
        assertEquals(failure("Eroare de server (503)."), run(input(), attempt = UploadWorker.MAX_ATTEMPTS))
    }

    @Test
    fun successOutputsThePhotoIdAndStatus() {
        val out = run(input())
        val held = StubEnv.server.photosIn("NUNTA2026").single { it.guest == "Ion" }
        // Uploads to NUNTA2026 come back approved, so the worker passes the server's status
        // through.
        val expected = workDataOf(UploadWorker.KEY_PHOTO_ID to held.id.toString(), UploadWorker.KEY_PHOTO_STATUS to "approved")
        assertEquals(Result.success(expected), out)
    }
}
