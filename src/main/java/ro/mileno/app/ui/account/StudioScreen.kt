/*
 * Renders the studio page as one scrolling column of cards: read-only branding and subscription
 * details, a team list with inline removal and an add-member form, and per-event statistics that
 * can be shared as CSV text. All data comes from the view model's profile, members and stats
 * flows, which the screen asks the view model to load when it first enters composition, and the
 * cards recompose whenever those flows emit. The screen itself holds whether the add form is open
 * and its last error. Each member row keeps its own two-tap delete confirmation, and the add
 * callback decides whether the form closes.
 */
package ro.mileno.app.ui.account

import android.content.Intent
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ro.mileno.app.domain.EventStat
import ro.mileno.app.domain.MemberItem
import ro.mileno.app.ui.components.EmptyState
import ro.mileno.app.ui.components.MilenoPrimaryButton
import ro.mileno.app.ui.components.MilenoSecondaryButton
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.components.MilenoTextField
import ro.mileno.app.ui.theme.LocalMilenoColors

@Composable
fun StudioScreen(vm: AccountViewModel) {
    // collectAsState starts from each flow's current value, so until the loads emit, the cards
    // show whatever the view model already held, such as a null profile or empty lists.
    val profile by vm.profile.collectAsState()
    val members by vm.members.collectAsState()
    val stats by vm.stats.collectAsState()
    val context = LocalContext.current

    // adding switches the team card between the add button and AddMemberForm; addError is passed
    // down to the form and is reset only on cancel or by the next add callback.
    var adding by remember { mutableStateOf(false) }
    var addError by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the three loads are requested once per entry into composition rather than
    // on every recomposition; their results arrive independently through the flows.
    LaunchedEffect(Unit) {
        vm.loadProfile()
        vm.loadTeam()
        vm.loadStats()
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Studio", style = MaterialTheme.typography.headlineMedium)

        // ── Branding (read-only on mobile) ──────────────────────────────
        MilenoCard(modifier = Modifier.fillMaxWidth()) {
            Text("Branding", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(6.dp))
            // A null profile, a null brand and an empty brand all fall back to the placeholder
            // text.
            Text(
                profile?.studioBrand?.takeIf { it.isNotEmpty() } ?: "Nume studio nesetat",
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                "Numele si logo-ul studioului apar pe albumele tale in locul marcii Fotora. " +
                    "Se configureaza din contul de pe fotora.example.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // ── Subscription (read-only) ────────────────────────────────────
        MilenoCard(modifier = Modifier.fillMaxWidth()) {
            Text("Abonament", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(6.dp))
            // With proActive true and plan "X" this yields "Activ · X", and with a null plan only
            // "Activ"; a false proActive or a null profile gives "Inactiv" even when a plan is
            // set.
            val info = if (profile?.proActive == true)
                "Activ" + (profile?.plan?.let { " · $it" } ?: "") else "Inactiv"
            Text(info, style = MaterialTheme.typography.bodyLarge)
        }

        // ── Team ────────────────────────────────────────────────────────
        MilenoCard(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Echipa", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                Text(
                    "${members.size} membri",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Spacer(Modifier.height(8.dp))
            // With an empty list the loop below draws nothing, so only the empty state shows.
            if (members.isEmpty()) {
                EmptyState(
                    Icons.Outlined.Groups,
                    "Niciun membru",
                    "Adauga fotografi din echipa ta. Ei vor vedea evenimentele studioului, dar nu echipa, brandingul sau abonamentul.",
                )
            }
            // Each row's lambda captures its own member id, so confirming in one row removes only
            // that member.
            members.forEach { m ->
                MemberRow(m) { vm.removeMember(m.id) }
            }
            Spacer(Modifier.height(8.dp))
            if (!adding) {
                MilenoSecondaryButton(
                    text = "Adauga membru",
                    onClick = { adding = true },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // The callback stores err on every call, so a success also clears an earlier
                // error, and only a null err closes the form. After a failure the form stays in
                // composition, so the typed values remain for another try.
                AddMemberForm(
                    error = addError,
                    onCancel = { adding = false; addError = null },
                    onSubmit = { name, email, pw ->
                        vm.addMember(name, email, pw) { err ->
                            addError = err
                            if (err == null) adding = false
                        }
                    },
                )
            }
        }

        // ── Statistics + CSV export ─────────────────────────────────────
        MilenoCard(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Statistici", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // The export link appears only when there is at least one stat, so a header-only
                // CSV is never offered.
                if (stats.isNotEmpty()) {
                    Text(
                        "Export CSV",
                        modifier = Modifier.padding(4.dp).clickable {
                            // The CSV travels as the text extra of an ACTION_SEND intent typed
                            // text/csv, wrapped in a chooser so the user picks the receiving app;
                            // no file is written.
                            val share = Intent.createChooser(
                                Intent(Intent.ACTION_SEND).setType("text/csv")
                                    .putExtra(Intent.EXTRA_TEXT, buildCsv(stats)),
                                "Export statistici",
                            )
                            context.startActivity(share)
                        },
                        color = LocalMilenoColors.current.accentInk,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            if (stats.isEmpty()) {
                Text(
                    "Nu exista inca date de statistici.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Only photos and guests are shown here; albums and size appear only in the exported
            // CSV.
            stats.forEach { s ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(s.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "${s.photos} poze · ${s.guests} invitati",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

@Composable
private fun MemberRow(member: MemberItem, onRemove: () -> Unit) {
    // Keying remember on member.id resets the confirmation when this position starts showing a
    // different member. This matters because the list is drawn with forEach without keys, so
    // removing a member shifts the rows below it.
    var confirm by remember(member.id) { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(member.name, style = MaterialTheme.typography.bodyMedium)
            Text(
                member.email,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The first tap only arms the row and shows "Confirmi?"; the second tap calls onRemove and
        // disarms it.
        if (!confirm) {
            Text(
                "Sterge",
                modifier = Modifier.padding(8.dp).clickable { confirm = true },
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelMedium,
            )
        } else {
            Text(
                "Confirmi?",
                modifier = Modifier.padding(8.dp).clickable { onRemove(); confirm = false },
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun AddMemberForm(
    onCancel: () -> Unit,
    onSubmit: (String, String, String) -> Unit,
    error: String?,
) {
    // The field values live inside the form, so cancelling, which removes the form from
    // composition, discards them, and reopening starts with empty fields.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    Column {
        MilenoTextField(value = name, onValueChange = { name = it }, label = "Nume membru")
        Spacer(Modifier.height(8.dp))
        MilenoTextField(value = email, onValueChange = { email = it }, label = "Email")
        Spacer(Modifier.height(8.dp))
        // The error string from the add callback is shown on this field.
        MilenoTextField(
            value = pass,
            onValueChange = { pass = it },
            label = "Parola (min 8)",
            error = error,
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MilenoSecondaryButton(text = "Renunta", onClick = onCancel, modifier = Modifier.weight(1f))
            // Validation requires a non-blank name, an email containing "@" and a password of at
            // least 8 characters. For example, email "a@b" with password "12345678" enables the
            // button, while email "ab" keeps it disabled. On submit, name and email are trimmed
            // but the password is passed unchanged, so surrounding spaces count toward the 8
            // characters.
            val valid = name.isNotBlank() && email.contains("@") && pass.length >= 8
            MilenoPrimaryButton(
                text = "Adauga",
                onClick = { onSubmit(name.trim(), email.trim(), pass) },
                modifier = Modifier.weight(1f),
                enabled = valid,
            )
        }
    }
}

/**
 * Writes the header, then one line per stat with the fields in header order, each line ending in
 * "\n". Only the title is quoted; the numeric fields are written as their string form. For
 * example, a title of Ana "Mare" becomes "Ana ""Mare""" followed by the album, photo, guest and
 * size values.
 */
private fun buildCsv(stats: List<EventStat>): String = buildString {
    appendLine("Eveniment,Albume,Poze,Invitati,Marime")
    stats.forEach { s ->
        // Quotes inside the quoted title are doubled, as CSV requires
        appendLine("\"${s.title.replace("\"", "\"\"")}\",${s.albums},${s.photos},${s.guests},${s.size}")
    }
}
