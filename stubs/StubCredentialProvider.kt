// A stand-in for Google's account picker, used only in tests and runs: a Credential Manager
// provider that "picks" one Google account at once and hands back its Google ID token credential,
// or answers as a cancelled picker. Credential Manager sees it only after `install()`, which
// registers it in the app's package info under Robolectric; the app's manifest never names it.
package ro.mileno.stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import java.util.concurrent.Executor

// Credential Manager builds providers reflectively through this (Context) constructor.
class StubCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) = executor.execute {
        if (cancel) return@execute callback.onError(GetCredentialCancellationException())
        val google = GoogleIdTokenCredential.Builder().setId(EMAIL).setIdToken(ID_TOKEN).build()
        callback.onResult(GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, google.data)))
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }

    companion object {
        private const val EMAIL = "google@example.com"
        private const val ID_TOKEN = "stub-google-id-token"

        /** When true, the picker is dismissed: Credential Manager reports a cancellation. */
        @Volatile var cancel = false

        /**
         * Registers this provider where Credential Manager looks when the device has no framework
         * credential service: a service of the app whose meta-data names the provider class.
         * Robolectric's SDK 35 offers a framework service that never answers, so it is taken away
         * first (before the activity's context fetches it).
         */
        fun install(context: Context) {
            cancel = false
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            shadowOf(context.packageManager).addOrUpdateService(
                ServiceInfo().apply {
                    packageName = context.packageName
                    name = "ro.mileno.stubs.StubCredentialService"
                    metaData = Bundle().apply {
                        putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", StubCredentialProvider::class.java.name)
                    }
                },
            )
        }
    }
}
