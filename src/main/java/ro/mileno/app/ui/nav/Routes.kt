/*
 * Holds the navigation route strings for the guest and account screens, with a helper that builds
 * a concrete album path.
 */
package ro.mileno.app.ui.nav

object Routes {
    // Guest
    const val START = "invitat/start"
    const val ALBUM = "invitat/album/{cod}"
    const val SCAN = "invitat/scan"
    const val MANUAL = "invitat/cod-manual"

    // Cont
    const val LOGIN = "auth/login"
    const val REGISTER = "auth/inregistrare"
    const val ACCOUNT = "cont"

    /**
     * Fills the ALBUM pattern with a real code, so album("aB3xY9kQ") gives
     * "invitat/album/aB3xY9kQ".
     */
    fun album(code: String) = "invitat/album/$code"
}
