/*
 * Callback object that, when invoked, writes its photo into the shared selection state, replacing
 * any earlier selection.
 */
package ro.mileno.app.ui.account

import androidx.compose.runtime.MutableState
import ro.mileno.app.domain.OwnerPhoto

internal class GallerySelectPhoto(
    private val photo: OwnerPhoto,
    private val selected: MutableState<OwnerPhoto?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = photo
    }
}
