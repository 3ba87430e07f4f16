package ro.mileno.app.ui.account

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Shared by AccountShell and AccountDrawerContent; as a data class, two items are equal when
 * route, label and icon all match.
 */
internal data class DrawerItem(val route: String, val label: String, val icon: ImageVector)
