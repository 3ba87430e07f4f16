package ro.mileno.app.domain

import android.net.Uri

/**
 * Domain contract for uploading a guest photo to an album.
 */
interface PhotoApi {
    /**
     * @param albumCode short album code.
     * @param guestName guest identity.
     * @param photoUri content URI of the photo.
     */
    suspend fun uploadPhoto(albumCode: String, guestName: String?, photoUri: Uri): UploadResult
}
