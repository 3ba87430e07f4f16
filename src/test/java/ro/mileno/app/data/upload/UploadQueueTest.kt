/*
 * Checks UploadQueue on a test WorkManager that runs its work synchronously. enqueue returns the
 * number of photos passed in, observe emits the work for one album code, and cancel and cancelAll
 * touch only that album's work. The network constraint is not met in this setup, so enqueued work
 * stays ENQUEUED.
 */
package ro.mileno.app.data.upload

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo.State
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadQueueTest {
    @Test
    fun enqueueObserveAndCancel() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // Must run before UploadQueue is built, so that its WorkManager calls reach this test
        // instance. SynchronousExecutor runs WorkManager's internal steps on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val queue = UploadQueue(ctx)
        val (a, b) = Uri.parse("content://media/poze/1") to Uri.parse("content://media/poze/2")
        // States are sorted so the check does not depend on list order; in the State enum,
        // ENQUEUED sorts before CANCELLED.
        fun states(code: String) = runBlocking { queue.observe(code).first().map { it.state }.sorted() }

        // A photo already queued for the album is kept once; the count still names every photo.
        assertEquals(3, queue.enqueue("NUNTA2026", "Ion", listOf(a, b, a)))
        queue.enqueue("BOTEZ2026X", "Ion", listOf(a))
        // Waiting for a network (the constraint), each album sees only its own uploads.
        assertEquals(listOf(State.ENQUEUED, State.ENQUEUED), states("NUNTA2026"))

        queue.cancel("NUNTA2026", a)
        // Cancelling photo a leaves photo b enqueued, so there is one of each.
        assertEquals(listOf(State.ENQUEUED, State.CANCELLED), states("NUNTA2026"))
        queue.cancelAll("NUNTA2026")
        assertEquals(listOf(State.CANCELLED, State.CANCELLED), states("NUNTA2026"))
        // The other album's single upload is untouched by cancelAll on NUNTA2026.
        assertEquals(listOf(State.ENQUEUED), states("BOTEZ2026X"))
    }
}
