package ro.mileno.app.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import ro.mileno.app.domain.OrderItem
import ro.mileno.app.domain.PlanPackage
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoSecondaryButton
import ro.mileno.app.ui.theme.LocalMilenoColors

@Composable
fun PlanScreen(vm: AccountViewModel) {
    val packages by vm.packages.collectAsState()
    val orders by vm.orders.collectAsState()
    val payments by vm.paymentsEnabled.collectAsState()
    val requested by vm.requestedPlans.collectAsState()
    val busy by vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    val context = LocalContext.current
    // An error taken from the view model (then cleared there) or refused by a request; info is a request's success.
    var message by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) { vm.loadPlans(); vm.loadOrders() }
    LaunchedEffect(error) { error?.let { message = it; vm.clearError() } }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Planuri", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Text(
            if (payments) "Alege un pachet și plătește online; îl aplici apoi pe un eveniment."
            else "Cere activarea unui pachet și te contactăm pentru plată.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        message?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        info?.let { Text(it, color = LocalMilenoColors.current.accentInk, style = MaterialTheme.typography.bodySmall) }

        packages.forEach { p ->
            PackageCard(p) {
                when {
                    // The payment page opens in a Custom Tab, like the legal links in ContScreen.
                    payments -> MilenoPrimaryButton("Cumpără", {
                        message = null; info = null
                        vm.startOrder(p.key) { url -> openWeb(context, url) }
                    }, Modifier.fillMaxWidth(), enabled = !busy)
                    p.key in requested -> Pill("Cerere trimisă", PillKind.Green)
                    else -> MilenoSecondaryButton("Cere activarea", {
                        vm.requestPlan(p.key) { err -> message = err; info = if (err == null) "Cererea pentru ${p.label} a fost trimisă." else null }
                    }, Modifier.fillMaxWidth(), enabled = !busy)
                }
            }
        }

        SectionHead("Comenzile tale", "${orders.size} ${if (orders.size == 1) "comandă" else "comenzi"}")
        MilenoCard(Modifier.fillMaxWidth()) {
            if (orders.isEmpty()) {
                Text("Nicio comandă încă.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            orders.forEach { o -> OrderRow(o) }
        }
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
private fun PackageCard(p: PlanPackage, action: @Composable () -> Unit) {
    MilenoCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(p.label, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            Text(p.priceLabel, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        }
        if (p.tagline.isNotEmpty()) {
            Text(p.tagline, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(6.dp))
        p.bullets.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
        Spacer(Modifier.height(10.dp))
        action()
    }
}

@Composable
private fun OrderRow(o: OrderItem) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(o.planLabel.ifEmpty { o.planKey }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Text(
                "${o.orderRef} · ${String.format(Locale("ro"), "%.2f", o.amount)} lei",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A paid order not yet applied to an event is a credit; a pending one waits for payment.
        when {
            o.isCredit -> Pill("Credit disponibil", PillKind.Green)
            o.isPending -> Pill("În așteptare", PillKind.Gray)
            else -> Text(
                when (o.status) { "paid" -> "Aplicată"; "failed" -> "Eșuată"; "cancelled" -> "Anulată"; else -> o.status },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
