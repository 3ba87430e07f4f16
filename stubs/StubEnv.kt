// Starts the stand-ins for tests and for the start command: the local stand-in for the platform's
// server (StubServer) and the in-memory Android keystore (StubKeyStore). Never called by the app.
package ro.mileno.stubs

import okhttp3.mockwebserver.MockWebServer
import java.net.InetAddress
import java.security.Security

object StubEnv {
    /** The stub's state, for tests: e.g. `StubEnv.server.markOrderPaid(id)`. */
    val server = StubServer()
    private var web: MockWebServer? = null

    /** Idempotent: starts the stub on 127.0.0.1 (free port), points `mileno.api.base` at it, registers the keystore. */
    @Synchronized
    fun install() {
        if (web == null) {
            web = MockWebServer().apply { dispatcher = server; start(InetAddress.getByName("127.0.0.1"), 0) }
            System.setProperty("mileno.api.base", "http://127.0.0.1:${web!!.port}")
        }
        if (Security.getProvider("AndroidKeyStore") !is StubKeyStore) {
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(StubKeyStore())
        }
    }
}
