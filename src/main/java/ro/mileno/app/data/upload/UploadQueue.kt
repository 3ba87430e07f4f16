package ro.mileno.app.data.upload

import android.content.Context
import android.net.Uri
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.TimeUnit

/**
 * Enqueues one [UploadWorker] per photo. Retry, back-off and the network constraint are all
 * left to WorkManager.
 *
 * The unique name is what keeps the same photo from being queued twice for an album.
 */
class UploadQueue(context: Context) {

    private val workManager = WorkManager.getInstance(context.applicationContext)

    /** Returns the number of photos handed to WorkManager, which is always the size of [photos]. */
    fun enqueue(albumCode: String, guestName: String?, photos: List<Uri>): Int {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        photos.forEach { photo ->
            val request = OneTimeWorkRequestBuilder<UploadWorker>()
                .setInputData(
                    workDataOf(
                        UploadWorker.KEY_ALBUM_CODE to albumCode,
                        UploadWorker.KEY_PHOTO_URI to photo.toString(),
                        UploadWorker.KEY_GUEST_NAME to guestName,
                    )
                )
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, UPLOAD_BACKOFF_SECONDS, TimeUnit.SECONDS)
                .addTag(tagFor(albumCode))
                .build()

            // KEEP ignores this request while an upload with the same name is still queued or
            // running. Once that upload has finished, the same photo can be queued again.
            workManager.enqueueUniqueWork("upload:$albumCode:$photo", ExistingWorkPolicy.KEEP, request)
        }
        // Photos that KEEP skipped because they were already queued are still counted.
        return photos.size
    }

    /** Live status of the uploads queued for one album. */
    fun observe(albumCode: String): Flow<List<WorkInfo>> =
        workManager.getWorkInfosByTagFlow(tagFor(albumCode))

    /** Cancels every upload queued for the album. */
    fun cancelAll(albumCode: String) {
        workManager.cancelAllWorkByTag(tagFor(albumCode))
    }

    /** Cancels the upload of a single photo. */
    fun cancel(albumCode: String, uri: Uri) {
        // The name must be built exactly as in enqueue, or nothing is cancelled.
        workManager.cancelUniqueWork("upload:$albumCode:$uri")
    }

    /**
     * observe and cancelAll find an album's uploads only through this tag.
     */
    private fun tagFor(albumCode: String): String = "$TAG_PREFIX$albumCode"

    private companion object {
        /**
         * With exponential back-off, retries wait about 30 s, then 60 s, 120 s and so on.
         */
        const val UPLOAD_BACKOFF_SECONDS = 30L
        const val TAG_PREFIX = "album-upload:"
    }
}
