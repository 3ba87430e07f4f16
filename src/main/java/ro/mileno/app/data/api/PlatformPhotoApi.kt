package ro.mileno.app.data.api

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import org.json.JSONObject
import ro.mileno.app.domain.PhotoApi
import ro.mileno.app.domain.UploadResult
import java.io.FileNotFoundException

/**
 * Upload-ul pozelor catre endpoint-ul `api/upload.php`. Raspunsul e JSON cu `ok`,
 * `id`, `status`; HTTP 429 devine `RateLimited`, HTTP 400/403/413/422 devin
 * `Rejected` cu mesajul din `error`, restul erorilor de server sunt `TransientError`.
 * O poza care nu mai exista pe telefon devine `Rejected`; lipsa conexiunii
 * devine `TransientError`.
 */
class PlatformPhotoApi(private val context: Context) : PhotoApi {
    override suspend fun uploadPhoto(albumCode: String, guestName: String?, photoUri: Uri): UploadResult =
        withContext(Dispatchers.IO) {
            try {
                val resolver = context.contentResolver
                // The fallback applies only when the URI has no path segments. The segment is sent
                // as the multipart file name.
                val fileName = photoUri.lastPathSegment ?: "photo.jpg"
                // A type the provider does not report is sent as JPEG.
                val mime = resolver.getType(photoUri) ?: "image/jpeg"
                // Multipart streaming: fisierul nu e incarcat tot in heap
                val filePart = object : RequestBody() {
                    override fun contentType() = mime.toMediaType()
                    override fun writeTo(sink: BufferedSink) {
                        // Opened only when OkHttp writes the body, so a deleted photo is detected
                        // inside execute() and the exception reaches the catch below as Rejected.
                        // A repeated write reopens the stream. A provider whose file is gone
                        // may throw FileNotFoundException instead of returning null.
                        val stream = try { resolver.openInputStream(photoUri) } catch (e: FileNotFoundException) { null }
                            ?: throw IllegalStateException("Poza nu mai exista pe telefon.")
                        stream.source().use { sink.writeAll(it) }
                    }
                }
                val body = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("c", albumCode)
                    .apply { if (guestName != null) addFormDataPart("guest", guestName) }
                    .addFormDataPart("file", fileName, filePart)
                    .build()

                val request = Request.Builder()
                    .url("https://uploads.example/api/upload.php")
                    .post(body)
                    .build()
                // use closes the response after the body is read once as a string.
                PlatformApi.http.newCall(request).execute().use { response ->
                    val raw = response.body?.string().orEmpty()
                    // A body that is not JSON gives null, so even a 200 response then falls
                    // through to TransientError.
                    val json = runCatching { JSONObject(raw) }.getOrNull()
                    when {
                        // A missing `id` gives 0 from optLong, so photoId becomes "0". A missing
                        // `status` counts as approved.
                        response.code == 200 && json?.optBoolean("ok") == true -> UploadResult.Success(
                            photoId = json.optLong("id").toString(),
                            status = json.optString("status", "approved"),
                        )
                        response.code == 429 -> UploadResult.RateLimited
                        // 400/403/413/422: serverul a refuzat poza
                        response.code in listOf(400, 403, 413, 422) ->
                            UploadResult.Rejected(
                                json?.optString("error")?.ifEmpty { null } ?: "Incarcarea a fost refuzata de server.",
                            )
                        else -> UploadResult.TransientError("Eroare de server (${response.code}).")
                    }
                }
            } catch (e: Throwable) {
                // Fisier sters -> refuz; orice alta eroare (ex. retea lipsa) -> tranzitoriu
                if (e is IllegalStateException) UploadResult.Rejected(e.message ?: "Poza lipseste.")
                else UploadResult.TransientError("Fara conexiune. Se reincearca automat.")
            }
        }
}
