/*
 * Drives PlatformPhotoApi.uploadPhoto against the stub server and checks how each outcome maps to
 * an UploadResult. A stored photo gives Success, and server refusals and unreadable photos give
 * Rejected with a message. A 429 gives RateLimited, and a 500 or a dropped connection gives
 * TransientError. Each test resets the stub server first, and the photos are zero-filled temp
 * files in the cache directory.
 */
package ro.mileno.app.data.api

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ro.mileno.app.domain.UploadResult
import ro.mileno.stubs.StubEnv
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlatformPhotoApiTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val api = PlatformPhotoApi(ctx)

    /** A provider whose photos are gone: opening one gives no stream, as after a deletion. */
    class GoneProvider : ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = null
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        StubEnv.install()
        StubEnv.server.reset()
    }

    /**
     * Defaults to 2048 bytes. That is above the 1000-byte limit one test sets, so that upload is
     * refused for its size.
     */
    private fun photo(bytes: Int = 2048): Uri =
        Uri.fromFile(File.createTempFile("poza", ".jpg", ctx.cacheDir).apply { writeBytes(ByteArray(bytes)) })

    /**
     * Every upload is sent as guest Ion, which is how the tests pick out their own photos among
     * the album's seeded ones.
     */
    private fun upload(code: String, uri: Uri = photo()) = runBlocking { api.uploadPhoto(code, "Ion", uri) }

    @Test
    fun successCarriesTheServerIdAndStatus() {
        val r = upload("BOTEZ2026X") as UploadResult.Success
        val held = StubEnv.server.photosIn("BOTEZ2026X").single { it.guest == "Ion" }
        // The id is compared as text with the id the stub kept for Ion's photo. Uploads to this
        // album come back pending.
        assertEquals(held.id.toString() to "pending", r.photoId to r.status)
    }

    @Test
    fun refusalsCarryTheServerMessage() {
        assertEquals(UploadResult.Rejected("Albumul nu mai accepta fotografii."), upload("VECHI2020X"))
        // The limit is lowered to 1000 bytes, below the 2048-byte default photo, so the next
        // upload is refused with the limit in the message.
        StubEnv.server.maxUploadBytes = 1000
        assertEquals(UploadResult.Rejected("Fotografia depaseste limita de 1000 B."), upload("NUNTA2026"))
    }

    @Test
    fun rateLimitAndServerErrorsAreNotRefusals() {
        // The next request is answered with a bare 429 instead of the stub's usual handling.
        StubEnv.server.answerNext(MockResponse().setResponseCode(429))
        assertEquals(UploadResult.RateLimited, upload("NUNTA2026"))
        StubEnv.server.answerNext(MockResponse().setResponseCode(500))
        assertEquals(UploadResult.TransientError("Eroare de server (500)."), upload("NUNTA2026"))
    }

    @Test
    fun aPhotoNoLongerThereIsRefusedAndNoConnectionIsTransient() {
        Robolectric.buildContentProvider(GoneProvider::class.java).create("gone")
        assertEquals(
            UploadResult.Rejected("Poza nu mai exista pe telefon."),
            upload("NUNTA2026", Uri.parse("content://gone/poze/1")),
        )
        // A file deleted before the upload: opening it throws FileNotFoundException.
        assertEquals(
            UploadResult.Rejected("Poza nu mai exista pe telefon."),
            upload("NUNTA2026", photo().also { File(it.path!!).delete() }),
        )
        // A fresh connection that drops, so OkHttp has no pooled one to retry on.
        PlatformApi.http.connectionPool.evictAll()
        StubEnv.server.answerNext(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        assertEquals(UploadResult.TransientError("Fara conexiune. Se reincearca automat."), upload("NUNTA2026"))
        // The dropped request stored nothing for Ion in NUNTA2026, and neither did the two
        // refusals before it.
        assertEquals(emptyList<Any>(), StubEnv.server.photosIn("NUNTA2026").filter { it.guest == "Ion" })
    }
}
