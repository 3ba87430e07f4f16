/*
 * Draws the account shell's top bar row: the launcher icon and app name on the left, then three
 * action buttons. The planner button routes through accountShellGo with the navigation controller,
 * coroutine scope and drawer state held here. The scan button calls the caller-supplied onScan,
 * and the menu button opens the drawer. The row keeps no state of its own; all its effects go
 * through the objects passed to the constructor.
 */
package ro.mileno.app.ui.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ro.mileno.app.R

internal class AccountShellRowContent(
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val drawer: DrawerState,
    private val onScan: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The background comes before statusBarsPadding, so the bar's color also fills the area
        // behind the status bar, and the content starts below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .statusBarsPadding()
                .padding(start = 16.dp, top = 10.dp, end = 8.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The image is decorative, so it has no content description.
            Image(
                painter = painterResource(id = R.mipmap.ic_launcher_foreground),
                contentDescription = null,
                modifier = Modifier.size(38.dp),
            )
            // weight(1f) gives the title all leftover width, which pushes the three buttons to the
            // end of the row.
            Text(
                text = "Mileno",
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 6.dp),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
            )
            IconButton(
                onClick = { accountShellGo(nav, scope, drawer, "plan") },
            ) {
                Icon(Icons.Default.CalendarMonth, contentDescription = "Planner")
            }
            IconButton(
                onClick = onScan,
            ) {
                Icon(Icons.Default.CameraAlt, contentDescription = "Scan")
            }
            IconButton(
                onClick = { scope.launch { drawer.open() } },
            ) {
                Icon(Icons.Default.Menu, contentDescription = "Menu")
            }
        }
    }
}
