package ro.mileno.app.domain

import android.net.Uri

/**
 * Placeholder API implementation that always reports the platform API
 * as not yet available.
 */
class PendingApiStub : PhotoApi {
    /**
     * Ignores all arguments and returns the same TransientError on every call.
     */
    override suspend fun uploadPhoto(
        albumCode: String,
        guestName: String?,
        photoUri: Uri,
    ): UploadResult = UploadResult.TransientError(
        "API-ul platformei nu e inca disponibil (task #2253).",
    )
}
