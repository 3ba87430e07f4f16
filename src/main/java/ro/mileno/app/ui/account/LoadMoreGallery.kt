/*
 * Suspending callback that asks the view model to load more gallery items; the scope argument is
 * unused.
 */
package ro.mileno.app.ui.account

import kotlinx.coroutines.CoroutineScope

internal class LoadMoreGallery(
    private val vm: AccountViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.loadMoreGallery()
    }
}
