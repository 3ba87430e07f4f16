/*
 * Renders the account profile-and-settings screen from two state flows on AccountViewModel,
 * profile and dashboard, and starts loading both when the screen first appears. The profile's role
 * and pro flag decide the plan badge, the billing row's label and whether the team row is shown.
 * Placeholders fill the name, email and storage values until data arrives. Legal rows open web
 * pages through openWeb, and logout passes the navigation callback to the view model.
 */
package ro.mileno.app.ui.account

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Cookie
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ro.mileno.app.ui.components.MilenoCard
import ro.mileno.app.ui.components.MilenoDangerButton

@Composable
fun ContScreen(
    vm: AccountViewModel,
    onLoggedOut: () -> Unit,
) {
    // Each emission recomposes the screen; while profile is null, every profile-derived value
    // below falls back to its placeholder.
    val profile by vm.profile.collectAsState()
    val dash by vm.dashboard.collectAsState()
    // A Unit key means the effect runs once per entry into composition, not on every
    // recomposition, so loading is not repeated while the flows update.
    LaunchedEffect(Unit) {
        vm.loadProfile()
        vm.loadDashboard()
    }
    // Comparing with true turns a null profile or null flag into false, so a not-yet-loaded
    // profile counts as a free account.
    val isPro = profile?.proActive == true
    val isMember = profile?.role == "member"

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            "Profil și setări",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            "Gestionează contul, securitatea și preferințele.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        MilenoCard(Modifier.fillMaxWidth()) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The avatar receives the dash placeholder when the profile has no name yet.
                InitialsAvatar(profile?.name ?: "—", size = 84)
                Spacer(Modifier.height(10.dp))
                Text(profile?.name ?: "—", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
                Text(profile?.email ?: "", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(8.dp))
                // Member is checked before pro for the label, but the colour depends only on
                // isPro. For example, a member with proActive true gets the "Membru echipă" label
                // with the Accent style.
                Pill(
                    when {
                        isMember -> "Membru echipă"
                        isPro -> "Pro Plan"
                        else -> "Cont gratuit"
                    },
                    if (isPro) PillKind.Accent else PillKind.Gray,
                )
            }
        }

        // CompositionLocal values can only be read during composition, so the context is captured
        // here for the non-composable onClick lambdas below to use.
        val context = LocalContext.current
        MilenoCard(Modifier.fillMaxWidth()) {
            // These rows get no onClick, so here they only display information.
            ListRow(Icons.Outlined.AccountCircle, "Contul meu", subtitle = "Nume și adresă de email")
            ListRow(Icons.Outlined.Key, "Securitate", subtitle = "Parola se schimbă din contul web")
            ListRow(
                Icons.Outlined.CreditCard,
                "Plan și facturare",
                subtitle = "Abonamentul și planurile per eveniment",
                trailing = if (isMember) "Membru echipă" else if (isPro) "Pro" else "Cont gratuit",
            )
            ListRow(
                Icons.Outlined.Storage,
                "Stocare",
                subtitle = "Spațiu ocupat de fotografii și arhive",
                trailing = dash?.size ?: "0 B",
            )
            // The team row is hidden for accounts whose role is "member".
            if (!isMember) {
                ListRow(Icons.Outlined.Groups, "Echipă", subtitle = "Membri cu acces la evenimentele tale")
            }
            ListRow(Icons.Outlined.Language, "Limbă", subtitle = "Interfața este disponibilă doar în română", trailing = "Română")
        }

        MilenoCard(Modifier.fillMaxWidth()) {
            ListRow(
                Icons.Outlined.Description, "Termeni și condiții",
                subtitle = "Regulile serviciului",
                onClick = { openWeb(context, "https://vendor.example/termeni") },
            )
            ListRow(
                Icons.Outlined.Shield, "Politica de confidențialitate",
                subtitle = "Cum îți protejăm datele (GDPR)",
                onClick = { openWeb(context, "https://vendor.example/confidentialitate") },
            )
            ListRow(
                Icons.Outlined.Cookie, "Politica de cookie-uri",
                subtitle = "Ce cookie-uri folosim",
                onClick = { openWeb(context, "https://vendor.example/cookies") },
            )
        }

        // The callback goes to logout rather than being invoked here, so this screen never calls
        // onLoggedOut itself.
        MilenoDangerButton("Deconectare", { vm.logout(onLoggedOut) }, Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Builds a default Custom Tabs intent and opens the parsed URL with the given context.
 */
internal fun openWeb(context: Context, url: String) {
    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
}
