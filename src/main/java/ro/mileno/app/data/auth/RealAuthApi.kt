/*
 * Sends authentication requests to the mobile API and maps each reply to an AuthResult. Every
 * public method builds a JSON body and sends it through post, which runs on the IO dispatcher.
 * Login, registration and Google sign-in share successFrom; refresh builds its own result, and
 * logout discards the reply.
 */
package ro.mileno.app.data.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import ro.mileno.app.data.api.PlatformApi

/** Apeleaza API-ul mobile real. */
class RealAuthApi : AuthApi {

    private val json = "application/json; charset=utf-8".toMediaType()

    /**
     * Returns the HTTP status with the parsed body, or with null when the body is empty or not a
     * JSON object. Any exception while building or executing the call, such as a timeout, yields
     * -1 to null instead of propagating.
     */
    private suspend fun post(path: String, body: JSONObject, bearer: String? = null): Pair<Int, JSONObject?> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = Request.Builder()
                    .url("https://api.example/api/mobile/" + path)
                    .post(body.toString().toRequestBody(json))
                    .apply { if (bearer != null) header("Authorization", "Bearer $bearer") }
                    .build()
                PlatformApi.http.newCall(req).execute().use { resp ->
                    val parsed = runCatching { JSONObject(resp.body?.string().orEmpty()) }.getOrNull()
                    resp.code to parsed
                }
            }.getOrElse { -1 to null }   // -1 = eroare de retea
        }

    /**
     * access_token is required, and getString throws when it is absent, while an empty
     * refresh_token becomes null. Role falls back to owner only when the client object is missing,
     * because optString returns an empty string for a missing key.
     */
    private fun successFrom(body: JSONObject): AuthResult.Success {
        val client = body.optJSONObject("client")
        return AuthResult.Success(
            accessToken  = body.getString("access_token"),
            refreshToken = body.optString("refresh_token").ifEmpty { null },
            displayName  = client?.optString("name").orEmpty(),
            role         = client?.optString("role") ?: "owner",
        )
    }

    override suspend fun login(email: String, password: String): AuthResult {
        val (code, body) = post("login.php", JSONObject().put("email", email).put("password", password).put("device", "android"))
        // Status checks run before the error key, so a 401 or 429 ignores any server message. A
        // 200 with ok false and an error field reports that field, and a -1 network failure falls
        // through to the generic message.
        return when {
            code == 200 && body?.optBoolean("ok") == true -> successFrom(body)
            code == 401 -> AuthResult.InvalidCredentials
            code == 429 -> AuthResult.Error("Prea multe incercari. Asteapta cateva minute.")
            body?.has("error") == true -> AuthResult.Error(body.getString("error"))
            else -> AuthResult.Error("Nu am putut contacta serverul. Verifica conexiunea.")
        }
    }

    override suspend fun register(name: String, email: String, password: String): AuthResult {
        val (code, body) = post(
            "register.php",
            JSONObject().put("name", name).put("email", email).put("password", password).put("device", "android"),
        )
        return if (code == 200 && body?.optBoolean("ok") == true) successFrom(body)
        else if (body?.has("error") == true) AuthResult.Error(body.getString("error"))
        else AuthResult.Error("Nu am putut contacta serverul. Verifica conexiunea.")
    }

    override suspend fun loginWithGoogle(idToken: String): AuthResult {
        val (code, body) = post("google.php", JSONObject().put("id_token", idToken).put("device", "android"))
        return if (code == 200 && body?.optBoolean("ok") == true) successFrom(body)
        else if (body?.has("error") == true) AuthResult.Error(body.getString("error"))
        else AuthResult.Error("Nu am putut contacta serverul. Verifica conexiunea.")
    }

    override suspend fun refresh(refreshToken: String): AuthResult {
        val (code, body) = post("refresh.php", JSONObject().put("refresh_token", refreshToken))
        // Every failure, network errors included, is reported as an expired session. Name and role
        // are filled with defaults, since client data is not read from this reply.
        return if (code == 200 && body?.optBoolean("ok") == true) {
            AuthResult.Success(
                accessToken  = body.getString("access_token"),
                refreshToken = body.optString("refresh_token").ifEmpty { null },
                displayName  = "", role = "owner",
            )
        } else AuthResult.Error("Sesiunea a expirat.")
    }

    override suspend fun logout(accessToken: String) {
        post("logout.php", JSONObject(), bearer = accessToken)
    }
}
