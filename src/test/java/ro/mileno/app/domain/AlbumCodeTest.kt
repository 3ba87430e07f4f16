/*
 * Tests AlbumCode.extract on inputs it must accept, each mapped to the code it must yield, and on
 * inputs it must reject with null.
 */
package ro.mileno.app.domain

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlbumCodeTest {
    @Test
    fun extractFindsBareCodesAndPlatformLinks() {
        // Accepted inputs include codes trimmed of spaces, a 32-letter code, and links whose path
        // ends in /a/<code>, with a query, a trailing slash or a www host. The code's case is kept
        // as written.
        val found = mapOf(
            "  NUNTA2026 " to "NUNTA2026",
            "a".repeat(32) to "a".repeat(32),
            "https://app.example/a/BOTEZ2026X" to "BOTEZ2026X",
            "https://www.app.example/galerii/a/Nunta2026?sursa=qr" to "Nunta2026",
            "http://gallery.example/a/VECHI2020X/" to "VECHI2020X",
            // A relative path has no host to check.
            "galerie/a/NUNTA2026" to "NUNTA2026",
        )
        // The raw input is the assertion message, so a failure names its case.
        found.forEach { (raw, code) -> assertEquals(raw, code, AlbumCode.extract(raw)) }
    }

    @Test
    fun extractRefusesEverythingElse() {
        // Rejected inputs include blanks, codes of 7 and 33 characters, and codes with a hyphen,
        // space or underscore. A foreign host, a path without /a/ right before the code, and an
        // empty or too-short code are rejected too.
        listOf(
            "", "   ", "NUNTA26", "a".repeat(33), "NUNTA-2026", "nunta 2026",
            "https://other.example/a/NUNTA2026",
            "https://app.example/b/NUNTA2026",
            "https://app.example/NUNTA2026",
            "https://app.example/a/",
            "https://app.example/a/NUNTA",
            "https://app.example/a/NUNTA_2026",
        ).forEach { assertEquals(it, null, AlbumCode.extract(it)) }
    }
}
