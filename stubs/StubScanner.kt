// Stands in for the camera's QR scanner activity (zxing's CaptureActivity), a device that is not
// here, and in the same way for the system photo picker: it answers the activity the app started
// for a result with the data that activity would hand back. Not part of the app.
package ro.mileno.stubs

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import org.robolectric.Shadows.shadowOf

object StubScanner {
    /** The scanner read [text]: ScanContract takes it from the "SCAN_RESULT" extra. */
    fun scan(scenario: ActivityScenario<out Activity>, text: String) = answer(scenario, Intent().putExtra("SCAN_RESULT", text))

    /** The oldest activity started for a result and not yet answered returns RESULT_OK with [data]. */
    fun answer(scenario: ActivityScenario<out Activity>, data: Intent) = scenario.onActivity {
        val shadow = shadowOf(it)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }
}
