package ro.mileno.app.ui.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.History
import androidx.compose.runtime.Composable
import ro.mileno.app.ui.components.EmptyState

/** Body of the empty activity card; a value, so it can be called in a card or passed as its content. */
val emptyActivityContent: @Composable ColumnScope.() -> Unit = {
    EmptyState(
        Icons.Outlined.History,
        "Nicio activitate încă",
        "Încărcările invitaților și albumele noi apar aici.",
    )
}

/** Body of the albums card when no album matches the filter. */
@Composable
fun EmptyAlbumsContent() {
    EmptyState(
        Icons.Outlined.Collections,
        "Niciun album aici",
        "Albumele se creează din pagina unui eveniment.",
    )
}
