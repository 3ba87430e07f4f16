package ro.mileno.app.domain

import android.net.Uri

/**
 * Validare cod album.
 */
object AlbumCode {

    /** Lungime minimă a codului. */
    const val MIN_LEN = 8

    /** Lungime maximă a codului. */
    const val MAX_LEN = 32

    /** Alfabet base62 fără separatori (URL-safe). */
    private val BASE62 = Regex("^[A-Za-z0-9]{$MIN_LEN,$MAX_LEN}$")

    /**
     * Host-uri platformă acceptate când user-ul paste-ează un URL complet.
     */
    private val PLATFORM_HOSTS = setOf("app.example", "www.app.example", "gallery.example")

    /** Validare: alfabet + lungime [MIN_LEN, MAX_LEN]. */
    fun isValid(code: String): Boolean = BASE62.matches(code)

    /**
     * Extrage un cod dintr-un raw input (cod pur sau URL).
     *
     * - Cod pur base62 → întoarce codul (trim).
     * - URL cu path `/a/CODE` → cod.
     * - URL cu alt host decât lista PLATFORM_HOSTS → null.
     * - URL fără segmentul `a` urmat de un cod valid → null.
     *
     * Nu throw pe input adversarial.
     */
    fun extract(raw: String): String? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null

        // A bare code is accepted before any URL parsing, so plain input never reaches Uri.parse.
        if (isValid(trimmed)) return trimmed

        // Input with no slash that failed the bare-code check cannot hold a path, so it is
        // rejected early.
        if (!trimmed.contains("/")) return null

        val uri = runCatching { Uri.parse(trimmed) }.getOrNull() ?: return null
        val host = uri.host?.lowercase()
        // A null host, as in a relative path like "x/a/CODE", passes this check.
        if (host != null && host !in PLATFORM_HOSTS) return null

        // /a/CODE ⇒ segment explicit "a" urmat de cod.
        val segs = uri.pathSegments ?: return null
        val idx = segs.indexOf("a")
        val pathCode = segs.getOrNull(idx + 1) ?: return null
        // When "a" is absent, idx is -1 and the lookup above reads segment 0, so this idx check is
        // what rejects it.
        if (idx < 0 || !isValid(pathCode)) return null
        return pathCode
    }
}
