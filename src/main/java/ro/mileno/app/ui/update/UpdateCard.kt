/*
 * Asks the store's update manager once for update info, and shows a card only when an update is
 * available and the immediate update type is allowed. The button hands that same info to the
 * manager, which runs the immediate update flow through an activity-result launcher. The manager
 * comes from the replaceable `appUpdateManagerFactory`, so tests can swap in their own manager.
 */
package ro.mileno.app.ui.update

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.components.MilenoPrimaryButton

/** The store's update manager; a test hands in the library's FakeAppUpdateManager here. */
internal var appUpdateManagerFactory: (Context) -> AppUpdateManager = AppUpdateManagerFactory::create

/** A card on the start screen when the store has a newer version; nothing otherwise. */
@Composable
fun UpdateCard(modifier: Modifier = Modifier) {
    // The context is read during composition so the factory can be called inside `remember`.
    val ctx = LocalContext.current
    // Created once while this card stays composed, so the request below is not repeated on each
    // recomposition.
    val manager = remember { appUpdateManagerFactory(ctx) }
    // Without the store the request fails or never answers: then there is no card.
    val update by produceState<AppUpdateInfo?>(null, manager) {
        // A thrown error becomes null, and so does any answer that fails the filter. For example,
        // an available update that only allows the flexible type leaves `update` null, and no card
        // is shown.
        value = runCatching { manager.requestAppUpdateInfo() }.getOrNull()?.takeIf {
            it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        }
    }
    // The store runs the update itself; nothing to do with its result.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {}

    // Nothing is composed until a matching answer arrives.
    update?.let { info ->
        MilenoCard(modifier) {
            Text("Versiune noua disponibila", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text(
                "Actualizeaza aplicatia ca sa ai cele mai noi functii.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(10.dp))
            // The button uses the captured `info` and the launcher above, with options for the
            // immediate type the filter has already checked.
            MilenoPrimaryButton(
                "Actualizeaza",
                { manager.startUpdateFlowForResult(info, launcher, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)) },
                Modifier.fillMaxWidth(),
            )
        }
    }
}
