package ro.mileno.app.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** The app's single HTTP client, shared by the auth, account and upload calls. */
object PlatformApi {
    /**
     * When the system property `mileno.api.base` is set (e.g. `http://127.0.0.1:8080`), every
     * request goes to that scheme, host and port, keeping its own path and query.
     */
    val http: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
        System.getProperty("mileno.api.base")?.toHttpUrl()?.let { base ->
            builder.addInterceptor { chain ->
                val url = chain.request().url.newBuilder()
                    .scheme(base.scheme).host(base.host).port(base.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        builder.build()
    }

    /** An approved photo of an album, as a guest sees it. */
    data class PlatformPhoto(val id: Long, val thumbUrl: String, val url: String)

    data class GuestAlbum(val code: String, val title: String, val uploadEnabled: Boolean, val photos: List<PlatformPhoto>)

    /**
     * The guest view of an album, without a token. A failure's message is the text to show: the
     * server's own for an unknown (404) or closed (403) album.
     */
    suspend fun guestAlbum(code: String): Result<GuestAlbum> = withContext(Dispatchers.IO) {
        val url = "https://photos.example/api/album.php".toHttpUrl().newBuilder().addQueryParameter("c", code).build()
        val (status, json) = runCatching {
            http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                resp.code to runCatching { JSONObject(resp.body?.string().orEmpty()) }.getOrNull()
            }
        }.getOrElse { return@withContext Result.failure(Exception("Fara conexiune. Verifica internetul si reincearca.")) }
        runCatching {
            val body = json?.takeIf { status == 200 && it.optBoolean("ok") } ?: error(
                json?.optString("error")?.takeIf { it.isNotBlank() } ?: when (status) {
                    404 -> "Albumul nu exista."
                    403 -> "Albumul nu mai este disponibil."
                    else -> "Eroare de server ($status)."
                },
            )
            val album = body.getJSONObject("album")
            val photos = body.getJSONArray("photos")
            GuestAlbum(
                code = album.getString("code"),
                title = album.getString("title"),
                uploadEnabled = album.optBoolean("upload_enabled"),
                photos = (0 until photos.length()).map { i ->
                    photos.getJSONObject(i).let { PlatformPhoto(it.getLong("id"), it.getString("thumb_url"), it.getString("url")) }
                },
            )
        }
    }
}
