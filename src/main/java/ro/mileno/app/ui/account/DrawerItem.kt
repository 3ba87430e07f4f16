package ro.mileno.app.ui.account

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * This is private to this file; as a data class, two items are equal when route, label and icon
 * all match.
 */
private data class DrawerItem(val route: String, val label: String, val icon: ImageVector)
