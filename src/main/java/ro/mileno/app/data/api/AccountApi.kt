/*
 * Wraps the account endpoints of a mobile JSON API in suspend functions that each return a Result.
 * Every public method builds a path and an optional JSON payload and hands them to call. call runs
 * on the IO dispatcher, reads the tokens from TokenStore and sends the request through request. On
 * a 401 it refreshes the tokens through AuthApi and retries once. It then maps the final status
 * code and body to Ok, Err or Unauthorized.
 */
package ro.mileno.app.data.api

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ro.mileno.app.data.auth.AuthApi
import ro.mileno.app.data.auth.AuthResult
import ro.mileno.app.data.auth.RealAuthApi
import ro.mileno.app.data.auth.TokenStore

/**
 * Token-authenticated calls to the mobile account API. On a 401 the access token is refreshed
 * once and the request retried; a failed refresh clears the stored session.
 */
class AccountApi(
    context: Context,
    private val tokenStore: TokenStore = TokenStore(context),
    private val authApi: AuthApi = RealAuthApi(),
) {
    /**
     * Content type of every POST body; GET requests carry no body.
     */
    private val json = "application/json; charset=utf-8".toMediaType()
    private val base = "https://photoshare.example/api/mobile/"

    /**
     * Sends one request with the given bearer token and returns the status code with the body
     * parsed as JSON. A body that is not valid JSON gives null, so a 500 with an HTML page yields
     * (500, null). Any exception thrown while sending gives (-1, null), so callers never see a
     * network exception.
     */
    private fun request(method: String, path: String, payload: JSONObject?, token: String): Pair<Int, JSONObject?> {
        val body = if (method == "POST") (payload ?: JSONObject()).toString().toRequestBody(json) else null
        val builder = Request.Builder().url(base + path).header("Authorization", "Bearer $token")
        if (method == "POST") builder.post(body!!) else builder.get()
        return runCatching {
            PlatformApi.http.newCall(builder.build()).execute().use { resp ->
                resp.code to runCatching { JSONObject(resp.body?.string().orEmpty()) }.getOrNull()
            }
        }.getOrElse { -1 to null }
    }

    /**
     * @param method  "GET" or "POST"
     * @param path    e.g. "events.php" (resolved against the mobile API base)
     * @param payload JSON body for POSTs
     */
    private suspend fun call(method: String, path: String, payload: JSONObject? = null): Result = withContext(Dispatchers.IO) {
        // With no stored access token, no network call is made and the stored session is left
        // untouched.
        val token = tokenStore.accessToken ?: return@withContext Result.Unauthorized
        var (code, body) = request(method, path, payload, token)
        // Only a 401 starts a refresh; every other status, including -1, goes straight to the
        // mapping below.
        if (code == 401) {
            // Rotate once, then retry; a second 401 means the session is gone.
            val refreshed = tokenStore.refreshToken?.let { authApi.refresh(it) } as? AuthResult.Success
            if (refreshed == null) {
                tokenStore.clear()
                return@withContext Result.Unauthorized
            }
            // Both tokens are saved before the retry, so later calls use the new pair. The old
            // refresh token is kept when the server returns no new one.
            tokenStore.accessToken = refreshed.accessToken
            refreshed.refreshToken?.let { tokenStore.refreshToken = it }
            // Overwrites code and body, so the when below judges only the retried response.
            with(request(method, path, payload, refreshed.accessToken)) { code = first; body = second }
        }
        when {
            // A 401 after a successful refresh means the session is invalid, so the stored tokens
            // are cleared.
            code == 401 -> {
                tokenStore.clear()
                Result.Unauthorized
            }
            // A 2xx status wins even if the body has an "error" field. A 2xx with an unparsable
            // body falls through to the generic Err.
            code in 200..299 && body != null -> Result.Ok(body!!)
            // The server's own message is passed on, for example a 403 with {"error":"x"} becomes
            // Err("x", 403). Other failures get the fixed message together with their code, which
            // is -1 on a transport failure.
            body != null && body!!.has("error") -> Result.Err(body!!.getString("error"), code)
            else -> Result.Err("Eroare de retea.", code)
        }
    }

    suspend fun me(): Result = call("GET", "me.php")
    suspend fun categories(): Result = call("GET", "categories.php")
    suspend fun events(): Result = call("GET", "events.php")
    /**
     * Optional fields are left out of the payload rather than sent as JSON null.
     */
    suspend fun createEvent(title: String, categoryId: Int?, date: String?): Result =
        call("POST", "events.php", JSONObject().put("title", title).apply {
            if (categoryId != null) put("category_id", categoryId)
            if (date != null) put("event_date", date)
        })

    // ---- Galerii ----
    suspend fun albums(eventId: Int): Result = call("GET", "albums.php?event_id=$eventId")

    suspend fun createAlbum(eventId: Int, title: String): Result =
        call("POST", "albums.php", JSONObject().put("event_id", eventId).put("title", title))

    /**
     * album_update.php serves several operations, chosen by the "action" field.
     */
    suspend fun renameAlbum(albumId: Int, title: String): Result =
        call("POST", "album_update.php", JSONObject().put("album_id", albumId).put("action", "rename").put("title", title))

    suspend fun toggleUpload(albumId: Int): Result =
        call("POST", "album_update.php", JSONObject().put("album_id", albumId).put("action", "toggle_upload"))

    suspend fun deleteAlbum(albumId: Int, confirmTitle: String): Result =
        call("POST", "album_update.php", JSONObject().put("album_id", albumId).put("action", "delete").put("confirm_title", confirmTitle))

    suspend fun pending(albumId: Int): Result = call("GET", "moderation.php?album_id=$albumId")

    /**
     * Each id is added to the JSON array in list order.
     */
    suspend fun moderate(albumId: Int, decision: String, photoIds: List<Long>): Result =
        call("POST", "moderation.php", JSONObject().put("album_id", albumId).put("decision", decision)
            .put("photo_ids", JSONArray().apply { photoIds.forEach { put(it) } }))

    suspend fun toggleActive(albumId: Int): Result =
        call("POST", "album_update.php", JSONObject().put("album_id", albumId).put("action", "toggle_active"))

    suspend fun dashboard(): Result = call("GET", "dashboard.php")
    suspend fun albumsAll(): Result = call("GET", "albums.php")
    suspend fun guests(): Result = call("GET", "guests.php")

    suspend fun activity(limit: Int = 30): Result = call("GET", "activity.php?limit=$limit")

    /**
     * Query parameters are joined into the path as given.
     */
    suspend fun albumPhotos(code: String, page: Int = 1): Result = call("GET", "photos.php?c=$code&page=$page")

    suspend fun plans(): Result = call("GET", "plans.php")

    suspend fun requestPlan(plan: String): Result =
        call("POST", "plans.php", JSONObject().put("action", "request").put("plan", plan))

    suspend fun orders(): Result = call("GET", "orders.php")

    @Throws(JSONException::class)
    suspend fun orderStart(plan: String): Result =
        call("POST", "orders.php", JSONObject().put("action", "start").put("plan", plan))

    suspend fun orderApply(orderId: Int, eventId: Int): Result =
        call("POST", "orders.php", JSONObject().put("action", "apply").put("order_id", orderId).put("event_id", eventId))

    suspend fun stats(): Result = call("GET", "stats.php")
    suspend fun team(): Result = call("GET", "team.php")

    suspend fun addMember(name: String, email: String, password: String): Result =
        call("POST", "team.php", JSONObject().put("action", "add").put("name", name).put("email", email)
            .put("password", password))

    suspend fun removeMember(memberId: Int): Result =
        call("POST", "team.php", JSONObject().put("action", "remove").put("member_id", memberId))

    /**
     * Unauthorized means either that no access token was stored or that the session was cleared
     * after a failed refresh or a repeated 401.
     */
    sealed class Result {
        data class Ok(val body: JSONObject) : Result()
        data class Err(val message: String, val code: Int) : Result()
        object Unauthorized : Result()
    }
}
