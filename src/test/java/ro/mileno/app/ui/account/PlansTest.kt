/*
 * Drives the plans screen against the stub server in both payment modes. With payments off, the
 * Plus plan can only be requested, and the stub records that request as a plan key under the
 * owner's id. With payments on, buying creates a pending order and opens its checkout page. The
 * plan can be applied to an event only after the test marks that order paid through
 * StubEnv.server.
 */
package ro.mileno.app.ui.account

import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ro.mileno.app.AppTest
import ro.mileno.stubs.StubEnv

@Config(qualifiers = "w400dp-h1600dp")
class PlansTest : AppTest() {
    @Test
    fun withoutOnlinePaymentsAPlanIsRequested() {
        // Set before launch, so no answer the app gets reports the default, which is true.
        StubEnv.server.paymentsEnabled = false
        launch(email = "ana@example.com")
        tap("Planuri")
        tap("Cere activarea")
        assertShown("Cererea pentru Plus a fost trimisă.")
        assertShown("Cerere trimisă")
        // single() also proves that exactly one owner has requested a plan, and the set holds the
        // plan's key, not its label.
        assertEquals(setOf("plus"), StubEnv.server.requested.values.single())
    }

    @Test
    fun anOrderOpensItsPaymentPageAndOnceMarkedPaidIsAppliedToAFreeEvent() {
        launch(email = "ana@example.com")
        tap("Planuri")
        tap("Cumpără")
        // Order ids come from the stub's shared id sequence after the seed, so the test reads the
        // id instead of assuming it.
        val order = StubEnv.server.orders.last()
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The reference is MIL- followed by 10000 plus the id, so an order with id 20 would give
        // MIL-10020.
        assertEquals("https://pay.example/checkout/MIL-${10000 + order.id}", intent.dataString)
        assertEquals("plus" to "pending", order.plan to order.status)
        assertShown("În așteptare")

        // Unpaid, it is not offered on the event.
        tap("Evenimente")
        tap("Botezul lui Luca")
        assertGone("Ai pachete cumpărate")
        // Only a paid order passes the apply action's status check.
        StubEnv.server.markOrderPaid(order.id)
        tap("Evenimente")
        tap("Botezul lui Luca")
        tap("Aplică pachetul Plus")
        // Applying restarts the event's plan period from now, so all 90 of Plus's days are left.
        assertShown("Plus, 90 zile rămase")
        assertGone("Ai pachete cumpărate")
        assertEquals("plus", StubEnv.server.events.single { it.title == "Botezul lui Luca" }.plan)
    }
}
