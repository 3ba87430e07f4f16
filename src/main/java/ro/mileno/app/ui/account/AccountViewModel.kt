/*
 * Keeps the owner area's screen state in MutableStateFlows and fills them from AccountApi calls,
 * each run as a coroutine in viewModelScope. Most calls branch on the three result kinds: Ok is
 * mapped from JSON into domain objects, Unauthorized sets loggedOut, and Err either goes to the
 * shared error flow or is handed to a caller callback. Actions that change server data then launch
 * the matching load so the lists reflect the server again. The owner gallery also keeps a private
 * page number and album code, so later pages are appended and responses for a superseded album are
 * dropped.
 */
package ro.mileno.app.ui.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import ro.mileno.app.data.api.AccountApi
import ro.mileno.app.data.auth.AuthRepository
import ro.mileno.app.data.auth.TokenStore
import ro.mileno.app.domain.ActivityItem
import ro.mileno.app.domain.AlbumFull
import ro.mileno.app.domain.AlbumItem
import ro.mileno.app.domain.DashboardData
import ro.mileno.app.domain.EventItem
import ro.mileno.app.domain.EventStat
import ro.mileno.app.domain.GuestItem
import ro.mileno.app.domain.GuestTotals
import ro.mileno.app.domain.MemberItem
import ro.mileno.app.domain.OrderItem
import ro.mileno.app.domain.OwnerPhoto
import ro.mileno.app.domain.PendingPhoto
import ro.mileno.app.domain.PlanPackage

/** State + actions for the private (owner) area. */
class AccountViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The API client and the auth repository are both built from the application context; the
     * repository is used only by logout.
     */
    private val api = AccountApi(app)
    private val repo = AuthRepository(TokenStore(app))

    /** Flipped true when the server reports an unauthorized session. */
    val loggedOut = MutableStateFlow(false)

    /**
     * Built only by loadProfile, from the "client" and "limits" objects of the me response.
     */
    data class Profile(
        val name: String, val email: String, val role: String,
        val plan: String?, val proActive: Boolean, val studioBrand: String?,
        val activeEvents: Int, val maxEvents: Int,
    )
    val profile = MutableStateFlow<Profile?>(null)
    val events = MutableStateFlow<List<EventItem>>(emptyList())
    /** Category choices for new-event creation, as (id, name). */
    val categories = MutableStateFlow<List<Pair<Int, String>>>(emptyList())
    val albums = MutableStateFlow<List<AlbumItem>>(emptyList())
    val pending = MutableStateFlow<List<PendingPhoto>>(emptyList())
    val members = MutableStateFlow<List<MemberItem>>(emptyList())
    val stats = MutableStateFlow<List<EventStat>>(emptyList())
    val dashboard = MutableStateFlow<DashboardData?>(null)
    val allAlbums = MutableStateFlow<List<AlbumFull>>(emptyList())
    val guests = MutableStateFlow<List<GuestItem>>(emptyList())
    val guestTotals = MutableStateFlow<GuestTotals?>(null)
    val activity = MutableStateFlow<List<ActivityItem>>(emptyList())
    /**
     * Holds the message of the most recent Err sent here; a newer error overwrites it, and only
     * clearError resets it to null.
     */
    val error = MutableStateFlow<String?>(null)
    /**
     * A plain flag, not a count. Several actions set it true and then false, so when two of them
     * overlap, the first to finish clears it while the other is still running.
     */
    val busy = MutableStateFlow(false)
    val requestCreate = MutableStateFlow(false)

    /** Payments enabled + catalog + the current user's order history. */
    val paymentsEnabled = MutableStateFlow(false)
    /**
     * Replaced as a whole by loadPlans, while orders is replaced by loadOrders; both of those
     * loads also overwrite paymentsEnabled.
     */
    val packages = MutableStateFlow<List<PlanPackage>>(emptyList())
    val orders = MutableStateFlow<List<OrderItem>>(emptyList())
    /** Subscription plans already requested for activation ({@code requested} in plans). */
    val requestedPlans = MutableStateFlow<Set<String>>(emptySet())

    /** Owner gallery: paged photos for the selected album code. */
    val galleryPhotos = MutableStateFlow<List<OwnerPhoto>>(emptyList())
    /**
     * Taken from the response's "total" field, and 0 after a reset.
     */
    val galleryTotal = MutableStateFlow(0)
    /**
     * Controls whether loadMoreGallery does anything; it comes from "has_more", which counts as
     * false when absent.
     */
    val galleryHasMore = MutableStateFlow(false)
    val galleryLoading = MutableStateFlow(false)
    /**
     * One-based page of the last requested gallery page.
     */
    private var galleryPage = 1
    /**
     * Tags the album the current gallery state belongs to, so fetchGalleryPage can tell when a
     * response arrives for an album that is no longer selected.
     */
    private var galleryCode = ""

    /**
     * Resets all gallery state before fetching, so photos from the previous album are not shown
     * while page 1 loads.
     */
    fun loadGallery(code: String) = viewModelScope.launch {
        galleryCode = code; galleryPage = 1; galleryPhotos.value = emptyList()
        galleryTotal.value = 0; galleryHasMore.value = false
        fetchGalleryPage()
    }

    fun loadMoreGallery() = viewModelScope.launch {
        // Does nothing when there are no further pages or a fetch is still in flight, which
        // prevents requesting the same page twice.
        if (!galleryHasMore.value || galleryLoading.value) return@launch
        // The page number advances before the request; fetchGalleryPage rolls it back when the
        // request fails, so the next call asks for the same page again.
        galleryPage++
        fetchGalleryPage()
    }

    private suspend fun fetchGalleryPage() {
        galleryLoading.value = true
        // The code is captured before the suspending call so it can be compared with galleryCode
        // once the call returns.
        val code = galleryCode
        val r = api.albumPhotos(code, galleryPage)
        // Another album was chosen meanwhile: its own fetch owns the list and the loading flag.
        if (code != galleryCode) return
        when (r) {
            is AccountApi.Result.Ok -> {
                // A missing photos array is treated as an empty page.
                val arr = r.body.optJSONArray("photos") ?: JSONArray()
                val batch = (0 until arr.length()).map { OwnerPhoto.from(arr.getJSONObject(it)) }
                // Page 1 replaces the list and later pages are appended. For example, 20 photos
                // already shown plus a page 2 of 20 gives a list of 40.
                galleryPhotos.value = if (galleryPage == 1) batch else galleryPhotos.value + batch
                galleryTotal.value = r.body.optInt("total")
                galleryHasMore.value = r.body.optBoolean("has_more")
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> { error.value = r.message; if (galleryPage > 1) galleryPage-- }
        }
        galleryLoading.value = false
    }

    fun loadPlans() = viewModelScope.launch {
        when (val r = api.plans()) {
            is AccountApi.Result.Ok -> {
                paymentsEnabled.value = r.body.optBoolean("payments_enabled")
                // The "packages" array must be present, because getJSONArray throws when it is
                // missing, whereas "requested" falls back to an empty array.
                val arr = r.body.getJSONArray("packages")
                packages.value = (0 until arr.length()).map { PlanPackage.from(arr.getJSONObject(it)) }
                val req = r.body.optJSONArray("requested") ?: JSONArray()
                // Converting to a set collapses any duplicate plan keys.
                requestedPlans.value = (0 until req.length()).map { req.getString(it) }.toSet()
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    /** Request activation of a subscription plan. */
    fun requestPlan(key: String, onDone: (String?) -> Unit) = viewModelScope.launch {
        // On success the key is added locally, so the plan shows as requested without reloading
        // plans. onDone receives null on success and the server message on Err, and it is not
        // called on Unauthorized.
        busy.value = true
        when (val r = api.requestPlan(key)) {
            is AccountApi.Result.Ok -> { requestedPlans.value = requestedPlans.value + key; onDone(null) }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> onDone(r.message)
        }
        busy.value = false
    }

    fun loadOrders() = viewModelScope.launch {
        when (val r = api.orders()) {
            is AccountApi.Result.Ok -> {
                paymentsEnabled.value = r.body.optBoolean("payments_enabled")
                val arr = r.body.getJSONArray("orders")
                orders.value = (0 until arr.length()).map { OrderItem.from(arr.getJSONObject(it)) }
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    /** Start an order; the caller receives the returned payment_url. */
    fun startOrder(plan: String, onUrl: (String) -> Unit) = viewModelScope.launch {
        // On success this launches an orders reload without waiting for it, then passes
        // payment_url to the caller. On failure onUrl is never called and the message goes to
        // error instead.
        busy.value = true
        when (val r = api.orderStart(plan)) {
            is AccountApi.Result.Ok -> { loadOrders(); onUrl(r.body.getString("payment_url")) }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
        busy.value = false
    }

    /** Apply an order to an event. */
    fun applyCreditOrder(orderId: Int, eventId: Int, onResult: (String?) -> Unit) = viewModelScope.launch {
        busy.value = true
        // Applying an order affects both orders and events, so both are reloaded before
        // onResult(null).
        when (val r = api.orderApply(orderId, eventId)) {
            is AccountApi.Result.Ok -> { loadOrders(); loadEvents(); onResult(null) }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> onResult(r.message)
        }
        busy.value = false
    }

    /** An unauthorized response marks the session as logged out. */
    private fun handleUnauthorized() { loggedOut.value = true }

    fun loadProfile() = viewModelScope.launch {
        when (val r = api.me()) {
            is AccountApi.Result.Ok -> {
                // "client" is required, while "limits" may be absent; in that case the profile
                // shows 0 active events and a maximum of 5.
                val c = r.body.getJSONObject("client")
                val l = r.body.optJSONObject("limits")
                // pro_plan and studio_brand become null when empty or when they read as the text
                // "null", which is what org.json's optString returns for a JSON null. role
                // defaults to "owner".
                profile.value = Profile(
                    name = c.optString("name"),
                    email = c.optString("email"),
                    role = c.optString("role", "owner"),
                    plan = c.optString("pro_plan").takeIf { it.isNotEmpty() && it != "null" },
                    proActive = c.optBoolean("pro_active"),
                    studioBrand = c.optString("studio_brand").takeIf { it.isNotEmpty() && it != "null" },
                    activeEvents = l?.optInt("active_events") ?: 0,
                    maxEvents = l?.optInt("max_active_events") ?: 5,
                )
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    fun loadEvents() = viewModelScope.launch {
        when (val r = api.events()) {
            is AccountApi.Result.Ok -> events.value = r.body.getJSONArray("events").toEvents()
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    /**
     * Unlike the other loads, an Err here is ignored, so categories keep their previous value and
     * error is untouched.
     */
    fun loadCategories() = viewModelScope.launch {
        when (val r = api.categories()) {
            is AccountApi.Result.Ok -> {
                val arr = r.body.getJSONArray("categories")
                categories.value = (0 until arr.length()).map {
                    val o = arr.getJSONObject(it); o.getInt("id") to o.getString("name")
                }
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            else -> Unit
        }
    }
    /**
     * A new event changes the profile's active event count, so the profile is reloaded along with
     * the events. onDone runs only on success.
     */
    fun createEvent(title: String, categoryId: Int?, date: String?, onDone: () -> Unit) = viewModelScope.launch {
        busy.value = true
        when (val r = api.createEvent(title, categoryId, date)) {
            is AccountApi.Result.Ok -> { loadEvents(); loadProfile(); onDone() }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
        busy.value = false
    }

    /**
     * albums holds a single list, so it always shows whichever event was loaded last.
     */
    fun loadAlbums(eventId: Int) = viewModelScope.launch {
        when (val r = api.albums(eventId)) {
            is AccountApi.Result.Ok -> {
                val arr = r.body.getJSONArray("albums")
                albums.value = (0 until arr.length()).map { AlbumItem.from(arr.getJSONObject(it)) }
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }
    fun createAlbum(eventId: Int, title: String, onDone: () -> Unit) = viewModelScope.launch {
        busy.value = true
        when (val r = api.createAlbum(eventId, title)) {
            is AccountApi.Result.Ok -> { loadAlbums(eventId); onDone() }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
        busy.value = false
    }

    /**
     * Any result other than Unauthorized is ignored here, and the list is reloaded in every case
     * so the UI reflects whatever the server now holds. toggleUpload, moderate, removeMember and
     * toggleActive follow the same pattern.
     */
    fun renameAlbum(eventId: Int, albumId: Int, title: String) = viewModelScope.launch {
        if (api.renameAlbum(albumId, title) is AccountApi.Result.Unauthorized) handleUnauthorized()
        loadAlbums(eventId)
    }

    fun toggleUpload(eventId: Int, albumId: Int) = viewModelScope.launch {
        if (api.toggleUpload(albumId) is AccountApi.Result.Unauthorized) handleUnauthorized()
        loadAlbums(eventId)
    }

    /**
     * confirmTitle is sent to the server together with the album id. The reload and onResult(null)
     * happen only on Ok, and an Err message goes back through onResult rather than the error flow.
     */
    fun deleteAlbum(eventId: Int, albumId: Int, confirmTitle: String, onResult: (String?) -> Unit) = viewModelScope.launch {
        when (val r = api.deleteAlbum(albumId, confirmTitle)) {
            is AccountApi.Result.Ok -> { loadAlbums(eventId); onResult(null) }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> onResult(r.message)
        }
    }

    fun loadPending(albumId: Int) = viewModelScope.launch {
        when (val r = api.pending(albumId)) {
            is AccountApi.Result.Ok -> {
                val arr = r.body.getJSONArray("pending")
                pending.value = (0 until arr.length()).map { PendingPhoto.from(arr.getJSONObject(it)) }
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }
    /**
     * The decision string and the photo ids are passed through unchanged; afterwards the pending
     * list for that album is fetched again.
     */
    fun moderate(albumId: Int, decision: String, ids: List<Long>) = viewModelScope.launch {
        if (api.moderate(albumId, decision, ids) is AccountApi.Result.Unauthorized) handleUnauthorized()
        loadPending(albumId)
    }

    fun loadTeam() = viewModelScope.launch {
        when (val r = api.team()) {
            is AccountApi.Result.Ok -> {
                val arr = r.body.getJSONArray("members")
                members.value = (0 until arr.length()).map { MemberItem.from(arr.getJSONObject(it)) }
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }
    /**
     * Errors go to the caller through onResult rather than the error flow, so a form can show them
     * in place.
     */
    fun addMember(name: String, email: String, password: String, onResult: (String?) -> Unit) = viewModelScope.launch {
        when (val r = api.addMember(name, email, password)) {
            is AccountApi.Result.Ok -> { loadTeam(); onResult(null) }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> onResult(r.message)
        }
    }
    fun removeMember(memberId: Int) = viewModelScope.launch {
        if (api.removeMember(memberId) is AccountApi.Result.Unauthorized) handleUnauthorized()
        loadTeam()
    }

    fun loadDashboard() = viewModelScope.launch {
        when (val r = api.dashboard()) {
            is AccountApi.Result.Ok -> dashboard.value = DashboardData.from(r.body)
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    fun loadAllAlbums() = viewModelScope.launch {
        when (val r = api.albumsAll()) {
            is AccountApi.Result.Ok -> {
                val arr = r.body.getJSONArray("albums")
                allAlbums.value = (0 until arr.length()).map { AlbumFull.from(arr.getJSONObject(it)) }
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    /**
     * Totals are set before the guests array is read, so if "guests" is missing the totals are
     * already updated when getJSONArray throws.
     */
    fun loadGuests() = viewModelScope.launch {
        when (val r = api.guests()) {
            is AccountApi.Result.Ok -> {
                guestTotals.value = GuestTotals.from(r.body.getJSONObject("totals"))
                val arr = r.body.getJSONArray("guests")
                guests.value = (0 until arr.length()).map { GuestItem.from(arr.getJSONObject(it)) }
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    /**
     * The limit is passed straight to the API and defaults to 30 entries.
     */
    fun loadActivity(limit: Int = 30) = viewModelScope.launch {
        when (val r = api.activity(limit)) {
            is AccountApi.Result.Ok -> {
                val arr = r.body.getJSONArray("activity")
                activity.value = (0 until arr.length()).map { ActivityItem.from(arr.getJSONObject(it)) }
            }
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    fun toggleActive(eventId: Int, albumId: Int) = viewModelScope.launch {
        if (api.toggleActive(albumId) is AccountApi.Result.Unauthorized) handleUnauthorized()
        loadAlbums(eventId)
    }

    /**
     * Stats are read from the response's "events" array.
     */
    fun loadStats() = viewModelScope.launch {
        when (val r = api.stats()) {
            is AccountApi.Result.Ok -> stats.value = r.body.getJSONArray("events").toStats()
            is AccountApi.Result.Unauthorized -> handleUnauthorized()
            is AccountApi.Result.Err -> error.value = r.message
        }
    }

    /**
     * Only the repository's logout is awaited before onDone. The flows in this model keep their
     * current values.
     */
    fun logout(onDone: () -> Unit) = viewModelScope.launch { repo.logout(); onDone() }
    /**
     * Called by the UI after it has shown the message, so the same error is not shown again.
     */
    fun clearError() { error.value = null }

    /**
     * Shared by loadEvents and loadStats to map each array element through the domain type's from.
     */
    private fun JSONArray.toEvents() = (0 until length()).map { EventItem.from(getJSONObject(it)) }
    private fun JSONArray.toStats() = (0 until length()).map { EventStat.from(getJSONObject(it)) }
}
