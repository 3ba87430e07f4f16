/*
 * Runs one photo upload as a WorkManager job and maps its outcome to a WorkManager result. doWork
 * reads the album code, photo URI and guest name from input data and fails early on a missing key
 * or an oversized photo. It then publishes an uploading progress state and calls the photo API.
 * Success returns the photo id and status, and each failure path carries its message under the
 * error key.
 */
package ro.mileno.app.data.upload

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import ro.mileno.app.data.api.PlatformPhotoApi
import ro.mileno.app.domain.PhotoApi
import ro.mileno.app.domain.UploadResult

/**
 * Uploads a single photo per worker run.
 */
class UploadWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    private val api: PhotoApi = PlatformPhotoApi(appContext)

    override suspend fun doWork(): Result {
        val albumCode = inputData.getString(KEY_ALBUM_CODE)
            ?: return Result.failure(reason("Lipseste codul albumului"))
        val photoUri = inputData.getString(KEY_PHOTO_URI)
            ?: return Result.failure(reason("Lipseste poza"))
        val guestName = inputData.getString(KEY_GUEST_NAME)

        val photo = Uri.parse(photoUri)

        // A null size skips the check, so the upload still goes ahead. A 62,914,561-byte file, one
        // byte over 60 MB, fails with no retry.
        photoSize(photo)?.let { size ->
            if (size > MAX_PHOTO_BYTES) return Result.failure(reason("Poza depaseste limita de 60MB"))
        }

        setProgress(workDataOf(KEY_STATE to STATE_UPLOADING))

        // RateLimited retries on every run with no cap. A transient error retries only while
        // runAttemptCount is below 8; it starts at 0, so on the run where it is 8 the job fails.
        return when (val result = api.uploadPhoto(albumCode, guestName, photo)) {
            is UploadResult.Success -> Result.success(
                workDataOf(KEY_PHOTO_ID to result.photoId, KEY_PHOTO_STATUS to result.status)
            )

            is UploadResult.RateLimited -> Result.retry()

            is UploadResult.TransientError ->
                if (runAttemptCount < MAX_ATTEMPTS) Result.retry()
                else Result.failure(reason(result.message))

            is UploadResult.Rejected -> Result.failure(reason(result.reason))
        }
    }

    /** Null when it cannot be read, which is not a reason to refuse the photo. */
    private fun photoSize(photo: Uri): Long? = runCatching {
        // An unknown statSize of -1 becomes null through takeIf. Any exception from opening the
        // descriptor is caught by runCatching and also gives null.
        applicationContext.contentResolver.openFileDescriptor(photo, "r")
            ?.use { descriptor -> descriptor.statSize.takeIf { it >= 0 } }
    }.getOrNull()

    private fun reason(message: String): Data = workDataOf(KEY_ERROR to message)

    companion object {
        const val KEY_ALBUM_CODE = "album_code"
        const val KEY_PHOTO_URI = "photo_uri"
        const val KEY_GUEST_NAME = "guest_name"

        // The state key is used in progress data, photo id and status in success output, and error
        // in failure output.
        const val KEY_STATE = "state"
        const val KEY_PHOTO_ID = "photo_id"
        const val KEY_PHOTO_STATUS = "photo_status"
        const val KEY_ERROR = "error"

        const val STATE_UPLOADING = "uploading"

        /** Largest photo accepted for upload (60 MB). */
        const val MAX_PHOTO_BYTES = 60L * 1024 * 1024

        /** Transient errors are retried until this many attempts have run. */
        const val MAX_ATTEMPTS = 8
    }
}
