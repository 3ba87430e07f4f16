/*
 * Closed set of photo upload outcomes, so a `when` over UploadResult can be exhaustive.
 */
package ro.mileno.app.domain

sealed class UploadResult {
    data class Success(val photoId: String, val status: String) : UploadResult()
    data class Rejected(val reason: String) : UploadResult()
    data class TransientError(val message: String) : UploadResult()
    /**
     * This case carries no data, so one shared object serves every use.
     */
    object RateLimited : UploadResult()
}
