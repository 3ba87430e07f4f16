// A local stand-in for the platform's server, used by the tests and by the start command. It answers
// every endpoint the app calls (api/mobile/*.php, api/upload.php, api/album.php) under the same paths,
// computing each answer from the in-memory state below. Not part of the app.
package ro.mileno.stubs

import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.Source
import okio.buffer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import javax.imageio.ImageIO

class StubServer : Dispatcher() {
    class Account(val id: Int, val name: String, val email: String, val password: String, val ownerId: Int, val plan: String, val brand: String?) {
        var lastLogin: LocalDateTime? = null
        val role get() = if (ownerId == id) "owner" else "member"
    }
    class Event(val id: Int, val ownerId: Int, var title: String, val categoryId: Int?, val date: String?, var plan: String, var planStart: LocalDateTime, val created: LocalDateTime)
    class Album(val id: Int, val eventId: Int, val code: String, var title: String, val moderation: Boolean, val created: LocalDateTime, var active: Boolean = true, var upload: Boolean = true)
    class Photo(val id: Long, val albumId: Int, val guest: String, val bytes: Long, var status: String, val created: LocalDateTime, val file: ByteArray? = null, val type: String? = null)
    class Order(val id: Int, val ownerId: Int, val plan: String, var status: String = "pending", var appliedEventId: Int? = null, var paidAt: LocalDateTime? = null)
    /** One login: a refresh token and every access token issued for it, each with its expiry. */
    class Session(val accountId: Int, val refresh: String, val access: MutableMap<String, Long>, var revoked: Boolean = false)
    class Plan(val key: String, val label: String, val price: Int, val tagline: String, val bullets: List<String>, val maxAlbums: Int, val maxPhotos: Int, val days: Long)

    val accounts = mutableListOf<Account>()
    val events = mutableListOf<Event>()
    val albums = mutableListOf<Album>()
    val photos = mutableListOf<Photo>()
    val orders = mutableListOf<Order>()
    val sessions = mutableListOf<Session>()
    val requested = mutableMapOf<Int, MutableSet<String>>()
    var paymentsEnabled = true
    var maxUploadBytes = 60L shl 20
    private val overrides = ConcurrentLinkedQueue<MockResponse>()
    private var seq = 0

    private val plans = listOf(
        Plan("free", "Free", 0, "", emptyList(), 3, 100, 30),
        Plan("plus", "Plus", 149, "Pentru evenimente de familie", listOf("5 albume", "1.000 de fotografii", "Galerie 90 de zile"), 5, 1000, 90),
        Plan("premium", "Premium", 299, "Pentru nunti mari", listOf("20 de albume", "5.000 de fotografii", "Galerie un an"), 20, 5000, 365),
    ).associateBy { it.key }
    private val categories = listOf(1 to "Nunta", 2 to "Botez", 3 to "Aniversare", 4 to "Corporate", 5 to "Altele")

    init { seed() }

    /** Test hook: the next requests get these answers instead of the computed ones (e.g. 429, 500, a dropped connection). */
    fun answerNext(vararg r: MockResponse) { overrides.addAll(r) }

    /** Test hook: the payment provider confirmed the order. Nothing in the app can reach this. */
    @Synchronized fun markOrderPaid(id: Int) = orders.first { it.id == id }.run { status = "paid"; paidAt = LocalDateTime.now() }

    /** Test hook: the access token is past its expiry, so the next call with it gets a 401. */
    @Synchronized fun expireAccessToken(token: String) { sessions.forEach { it.access.computeIfPresent(token) { _, _ -> 0L } } }

    @Synchronized fun album(code: String) = albums.first { it.code == code }
    @Synchronized fun photosIn(code: String) = photos.filter { it.albumId == album(code).id }

    /** Back to the seeded state. */
    @Synchronized fun reset() {
        listOf(accounts, events, albums, photos, orders, sessions).forEach { it.clear() }
        requested.clear(); overrides.clear(); paymentsEnabled = true; maxUploadBytes = 60L shl 20; seq = 0; seed()
    }

    private fun seed() {
        val now = LocalDateTime.now()
        val guests = listOf("Ioana", "Mihai", "Elena", "Andrei", "Maria")
        fun day(n: Long) = LocalDate.now().plusDays(n).toString()
        fun photosFor(a: Album, n: Int, status: String = "approved") = repeat(n) { i ->
            photos += Photo(id().toLong(), a.id, guests[i % 5], 1_400_000L + i * 97_000L, status, now.minusHours(n - i.toLong()))
        }
        val ana = account("Ana Popescu", "ana@example.com", "parola123", null, "free", null)
        val nunta = event(ana, "Nunta Ana & Mihai", 1, day(40), "free", now.minusDays(10))
        photosFor(album(nunta, "NUNTA2026", "Nunta Ana & Mihai", false, now.minusDays(9)), 30)
        photosFor(album(nunta, "VECHI2020X", "Logodna", false, now.minusDays(9)).apply { active = false }, 2)
        val botez = event(ana, "Botezul lui Luca", 2, day(90), "free", now.minusDays(3))
        val b = album(botez, "BOTEZ2026X", "Botezul lui Luca", true, now.minusDays(3))
        photosFor(b, 3); photosFor(b, 2, "pending")

        val pro = account("Studio Foto Lumina", "pro@example.com", "parola123", null, "pro", "Lumina Foto")
        account("Dan Ionescu", "dan@example.com", "parola123", pro.id, "free", null)
        val e1 = event(pro, "Nunta Ioana & Radu", 1, day(-20), "premium", now.minusDays(60))
        photosFor(album(e1, "NUNTAIR2026", "Nunta Ioana & Radu", false, now.minusDays(59)), 12)
        photosFor(album(event(pro, "Botez Sofia", 2, day(14), "plus", now.minusDays(5)), "BOTEZSOFIA1", "Botez Sofia", true, now.minusDays(5)), 6)
        album(event(pro, "Aniversare Maria 50", 3, day(30), "free", now.minusDays(1)), "ANIVMARIA50", "Aniversare Maria", false, now.minusDays(1)).upload = false
        orders += Order(id(), pro.id, "premium", "paid", e1.id, now.minusDays(60))
    }

    private fun id() = ++seq
    private fun account(name: String, email: String, pw: String, ownerId: Int?, plan: String, brand: String?) =
        id().let { Account(it, name, email, pw, ownerId ?: it, plan, brand) }.also { accounts += it }
    private fun event(o: Account, title: String, cat: Int?, date: String?, plan: String, created: LocalDateTime) =
        Event(id(), o.id, title, cat, date, plan, created, created).also { events += it }
    private fun album(e: Event, code: String, title: String, moderation: Boolean, created: LocalDateTime) =
        Album(id(), e.id, code, title, moderation, created).also { albums += it }

    private val photoPath = Regex("/[tp]/(\\d+)\\.jpg")

    /** A photo's file: the uploaded bytes as sent, or for a seeded photo a plain placeholder, one solid colour per photo. */
    private fun image(id: Long): MockResponse {
        val photo = photos.find { it.id == id } ?: return err(404, "Fotografia nu exista.")
        photo.file?.let { return MockResponse().setHeader("Content-Type", photo.type ?: "application/octet-stream").setBody(Buffer().write(it)) }
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().run { color = Color(Color.HSBtoRGB((id % 12) / 12f, 0.35f, 0.9f)); fillRect(0, 0, 96, 96); dispose() }
        val out = Buffer().also { ImageIO.write(img, "png", it.outputStream()) }
        return MockResponse().setHeader("Content-Type", "image/png").setBody(out)
    }

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        overrides.poll()?.let { return it }
        val url = request.requestUrl!!
        val path = url.encodedPath
        val photoId = photoPath.matchEntire(path)?.groupValues?.get(1)?.toLong()
        try {
            when {
                path == "/api/album.php" -> albumView(url.queryParameter("c"))
                path == "/api/upload.php" -> upload(request)
                path.startsWith("/api/mobile/") -> mobile(path.removePrefix("/api/mobile/"), request, url)
                photoId != null -> image(photoId)
                else -> err(404, "Adresa necunoscuta.")
            }
        } catch (e: Exception) {
            err(500, "Eroare interna: ${e.message}")
        }
    }

    // ---- answers ----
    private fun obj(vararg p: Pair<String, Any?>) = JSONObject().apply { p.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }
    private fun <T> arr(l: List<T>, f: (T) -> JSONObject) = JSONArray().apply { l.forEach { put(f(it)) } }
    private fun json(code: Int, o: JSONObject) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString())
    private fun ok(vararg p: Pair<String, Any?>) = json(200, obj("ok" to true, *p))
    private fun err(code: Int, msg: String) = json(code, obj("ok" to false, "error" to msg))

    // ---- derived state ----
    private val tsFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private fun ts(t: LocalDateTime?) = t?.format(tsFormat)
    private fun size(b: Long) = when {
        b >= 1L shl 30 -> String.format(Locale.US, "%.1f GB", b / 1073741824.0)
        b >= 1L shl 20 -> String.format(Locale.US, "%.1f MB", b / 1048576.0)
        b >= 1024 -> "${b / 1024} KB"
        else -> "$b B"
    }
    private fun thumb(p: Photo) = "https://photos.example/t/${p.id}.jpg"
    private fun full(p: Photo) = "https://photos.example/p/${p.id}.jpg"
    private fun cover(ph: List<Photo>) = ph.filter { it.status == "approved" }.maxByOrNull { it.created }?.let(::full)
    private fun eventOf(a: Album) = events.first { it.id == a.eventId }
    private fun albumOf(p: Photo) = albums.first { it.id == p.albumId }
    private fun albumsOf(e: Event) = albums.filter { it.eventId == e.id }
    private fun photosOf(a: Album) = photos.filter { it.albumId == a.id }
    private fun photosOf(e: Event) = photos.filter { albumOf(it).eventId == e.id }
    private fun eventsOf(o: Account) = events.filter { it.ownerId == o.id }
    private fun albumsOf(o: Account) = albums.filter { eventOf(it).ownerId == o.id }
    private fun photosOf(o: Account) = photos.filter { eventOf(albumOf(it)).ownerId == o.id }
    private fun plan(e: Event) = plans.getValue(e.plan)
    private fun daysLeft(e: Event) = ChronoUnit.DAYS.between(LocalDate.now(), e.planStart.toLocalDate().plusDays(plan(e).days)).toInt()
    private fun state(e: Event) = when {
        daysLeft(e) < 0 -> "archived"
        albumsOf(e).let { l -> l.isNotEmpty() && l.none { it.active && it.upload } } -> "upload_closed"
        else -> "active"
    }
    private fun activeEvents(o: Account) = eventsOf(o).count { state(it) != "archived" }
    private fun maxEvents(o: Account) = if (o.plan == "pro") 20 else 3

    private fun eventJson(e: Event): JSONObject {
        val ph = photosOf(e)
        return obj(
            "id" to e.id, "title" to e.title, "event_date" to e.date, "category" to categories.find { it.first == e.categoryId }?.second,
            "state" to state(e), "days_left" to daysLeft(e), "plan" to e.plan, "plan_label" to plan(e).label,
            "albums_count" to albumsOf(e).size, "photo_count" to ph.count { it.status == "approved" },
            "max_albums" to plan(e).maxAlbums, "max_photos" to plan(e).maxPhotos, "cover_url" to cover(ph),
        )
    }
    private fun albumJson(a: Album): JSONObject {
        val ph = photosOf(a)
        return obj(
            "id" to a.id, "code" to a.code, "title" to a.title, "event_id" to a.eventId, "event_title" to eventOf(a).title,
            "is_active" to a.active, "allow_upload" to a.upload, "moderation" to a.moderation, "has_password" to false,
            "photo_count" to ph.count { it.status == "approved" }, "pending_count" to ph.count { it.status == "pending" },
            "size" to size(ph.sumOf { it.bytes }), "cover_url" to cover(ph), "share_url" to "https://photo-app.example/a/${a.code}",
        )
    }
    private fun orderJson(o: Order) = obj(
        "id" to o.id, "order_ref" to "MIL-${10000 + o.id}", "plan_key" to o.plan, "plan_label" to plans.getValue(o.plan).label,
        "amount" to plans.getValue(o.plan).price.toDouble(), "status" to o.status, "applied_event_id" to o.appliedEventId,
        "paid_at" to ts(o.paidAt), "message" to o.appliedEventId?.let { id -> "Aplicat pe ${events.find { it.id == id }?.title}" },
    )

    // ---- guest side ----
    private fun albumView(code: String?): MockResponse {
        val a = albums.find { it.code == code } ?: return err(404, "Albumul nu exista.")
        if (!a.active) return err(403, "Albumul nu mai este disponibil.")
        val ph = photosOf(a).filter { it.status == "approved" }.sortedByDescending { it.created }
        return ok(
            "album" to obj("code" to a.code, "title" to a.title, "upload_enabled" to a.upload),
            "photos" to arr(ph) { obj("id" to it.id, "thumb_url" to thumb(it), "url" to full(it)) },
        )
    }

    private fun upload(req: RecordedRequest): MockResponse {
        val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: return err(400, "Cerere invalida.")
        val fields = mutableMapOf<String, String>()
        var file: ByteArray? = null
        var type: String? = null
        // Read through a small buffered window: over the whole body at once, the reader would rescan all of it for each chunk.
        MultipartReader((req.body as Source).buffer(), boundary).use { r ->
            var part = r.nextPart()
            while (part != null) {
                val name = Regex("\\bname=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                if (name == "file") { file = part.body.readByteArray(); type = part.headers["Content-Type"] } else if (name != null) fields[name] = part.body.readUtf8()
                part = r.nextPart()
            }
        }
        val a = albums.find { it.code == fields["c"] } ?: return err(404, "Albumul nu exista.")
        if (!a.active || !a.upload) return err(403, "Albumul nu mai accepta fotografii.")
        val bytes = file?.size?.toLong() ?: return err(400, "Lipseste fotografia.")
        if (bytes > maxUploadBytes) return err(413, "Fotografia depaseste limita de ${size(maxUploadBytes)}.")
        val e = eventOf(a)
        if (photosOf(e).size >= plan(e).maxPhotos) return err(403, "Albumul a atins limita de fotografii a pachetului.")
        val guest = fields["guest"]?.trim().orEmpty().ifEmpty { "Invitat" }
        val p = Photo(id().toLong(), a.id, guest, bytes, if (a.moderation) "pending" else "approved", LocalDateTime.now(), file, type)
        photos += p
        return ok("id" to p.id, "status" to p.status)
    }

    // ---- account side ----
    private fun token() = (1..32).map { B62.random() }.joinToString("")

    private fun issue(a: Account): MockResponse {
        a.lastLogin = LocalDateTime.now()
        val access = token()
        val s = Session(a.id, token(), mutableMapOf(access to System.currentTimeMillis() + TTL)).also { sessions += it }
        return ok(
            "access_token" to access, "refresh_token" to s.refresh,
            "client" to obj("name" to a.name, "email" to a.email, "role" to a.role),
        )
    }

    private fun newAccount(b: JSONObject, ownerId: Int?, then: (Account) -> MockResponse): MockResponse {
        val name = b.optString("name").trim()
        val email = b.optString("email").trim().lowercase()
        val pw = b.optString("password")
        return when {
            name.isEmpty() -> err(422, "Completeaza numele.")
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> err(422, "Adresa de email nu este valida.")
            pw.length < 6 -> err(422, "Parola trebuie sa aiba cel putin 6 caractere.")
            accounts.any { it.email == email } -> err(409, "Exista deja un cont cu acest email.")
            else -> then(account(name, email, pw, ownerId, "free", null))
        }
    }

    private fun mobile(name: String, req: RecordedRequest, url: HttpUrl): MockResponse {
        val post = req.method == "POST"
        val b = if (post) runCatching { JSONObject(req.body.readUtf8()) }.getOrElse { JSONObject() } else JSONObject()
        when (name) {
            "login.php" -> return accounts.find { it.email == b.optString("email").trim().lowercase() && it.password == b.optString("password") }
                ?.let(::issue) ?: err(401, "Email sau parola gresita.")
            "register.php" -> return newAccount(b, null, ::issue)
            // Stand-in for Google: any non-empty id token signs in one Google account.
            "google.php" -> return if (b.optString("id_token").isBlank()) err(400, "Lipseste tokenul Google.")
                else issue(accounts.find { it.email == GOOGLE } ?: account("Utilizator Google", GOOGLE, token(), null, "free", null))
            // A new access token; the session's refresh token and its other access tokens stay valid.
            "refresh.php" -> return sessions.find { !it.revoked && it.refresh == b.optString("refresh_token") && accounts.any { a -> a.id == it.accountId } }
                ?.let { s -> token().also { s.access[it] = System.currentTimeMillis() + TTL }.let { ok("access_token" to it) } }
                ?: err(401, "Sesiunea a expirat. Autentifica-te din nou.")
            "logout.php" -> {
                sessions.filter { req.getHeader("Authorization")?.removePrefix("Bearer ") in it.access }.forEach { it.revoked = true }
                return ok()
            }
        }
        val bearer = req.getHeader("Authorization")?.removePrefix("Bearer ")
        val session = sessions.find { !it.revoked && (it.access[bearer] ?: 0) > System.currentTimeMillis() }
        val me = accounts.find { it.id == session?.accountId } ?: return err(401, "Sesiunea a expirat.")
        val owner = accounts.first { it.id == me.ownerId }
        val q = { k: String -> url.queryParameter(k) }
        fun ownAlbum(id: Int) = albumsOf(owner).find { it.id == id }
        return when (name) {
            "me.php" -> ok(
                "client" to obj(
                    "id" to me.id, "name" to me.name, "email" to me.email, "role" to me.role,
                    "pro_plan" to (if (owner.plan == "pro") "Pro Studio" else null), "pro_active" to (owner.plan == "pro"), "studio_brand" to owner.brand,
                ),
                "limits" to obj("active_events" to activeEvents(owner), "max_active_events" to maxEvents(owner)),
            )
            "categories.php" -> ok("categories" to arr(categories) { obj("id" to it.first, "name" to it.second) })
            "events.php" -> if (!post) ok("events" to arr(eventsOf(owner).sortedByDescending { it.created }, ::eventJson)) else {
                val title = b.optString("title").trim()
                val max = maxEvents(owner)
                when {
                    title.isEmpty() -> err(422, "Scrie titlul evenimentului.")
                    activeEvents(owner) >= max -> err(403, "Ai atins limita de $max evenimente active a planului tau.")
                    else -> ok("event" to eventJson(event(owner, title, if (b.has("category_id")) b.optInt("category_id") else null,
                        b.optString("event_date").ifBlank { null }, "free", LocalDateTime.now())))
                }
            }
            "albums.php" -> if (!post) {
                val ev = q("event_id")?.toIntOrNull()
                if (ev != null && eventsOf(owner).none { it.id == ev }) err(404, "Evenimentul nu exista.")
                else ok("albums" to arr(albumsOf(owner).filter { ev == null || it.eventId == ev }.sortedByDescending { it.created }, ::albumJson))
            } else {
                val e = eventsOf(owner).find { it.id == b.optInt("event_id") }
                val title = b.optString("title").trim()
                when {
                    e == null -> err(404, "Evenimentul nu exista.")
                    title.isEmpty() -> err(422, "Scrie titlul albumului.")
                    albumsOf(e).size >= plan(e).maxAlbums -> err(403, "Ai atins limita de ${plan(e).maxAlbums} albume a pachetului ${plan(e).label}.")
                    else -> ok("album" to albumJson(album(e, generateSequence { (1..10).map { B62.random() }.joinToString("") }
                        .first { c -> albums.none { it.code == c } }, title, false, LocalDateTime.now())))
                }
            }
            "album_update.php" -> {
                val a = ownAlbum(b.optInt("album_id")) ?: return err(404, "Albumul nu exista.")
                when (b.optString("action")) {
                    "rename" -> b.optString("title").trim().ifEmpty { return err(422, "Scrie titlul albumului.") }.let { a.title = it; ok("album" to albumJson(a)) }
                    "toggle_upload" -> { a.upload = !a.upload; ok("album" to albumJson(a)) }
                    "toggle_active" -> { a.active = !a.active; ok("album" to albumJson(a)) }
                    "delete" -> if (b.optString("confirm_title").trim() != a.title) err(422, "Titlul nu se potriveste. Scrie exact titlul albumului.")
                        else { photos.removeAll { it.albumId == a.id }; albums.remove(a); ok() }
                    else -> err(400, "Actiune necunoscuta.")
                }
            }
            "moderation.php" -> {
                val a = ownAlbum((if (post) b.optInt("album_id") else q("album_id")?.toIntOrNull()) ?: 0) ?: return err(404, "Albumul nu exista.")
                val pending = photosOf(a).filter { it.status == "pending" }.sortedBy { it.created }
                if (!post) return ok("pending" to arr(pending) { obj("id" to it.id, "thumb" to thumb(it), "uploader" to it.guest, "size" to size(it.bytes)) })
                val ids = b.optJSONArray("photo_ids") ?: JSONArray()
                val chosen = pending.filter { p -> (0 until ids.length()).any { ids.optLong(it) == p.id } }
                when (b.optString("decision")) {
                    "approve" -> chosen.forEach { it.status = "approved" }
                    "reject" -> photos.removeAll(chosen)
                    else -> return err(400, "Decizie necunoscuta.")
                }
                ok("count" to chosen.size)
            }
            "dashboard.php" -> {
                val evs = eventsOf(owner)
                val ph = photosOf(owner)
                val today = LocalDate.now().toString()
                ok(
                    "totals" to obj(
                        "events_active" to activeEvents(owner), "events_total" to evs.size, "photos" to ph.size,
                        "guests" to ph.map { it.guest }.distinct().size, "size" to size(ph.sumOf { it.bytes }),
                    ),
                    "upcoming" to arr(evs.filter { (it.date ?: "") >= today }.sortedBy { it.date }) { obj("id" to it.id, "title" to it.title, "event_date" to it.date) },
                    "recent_albums" to arr(albumsOf(owner).sortedByDescending { a -> photosOf(a).maxOfOrNull { it.created } ?: a.created }.take(5), ::albumJson),
                )
            }
            "guests.php" -> {
                val ph = photosOf(owner)
                val by = ph.groupBy { it.guest }.entries.sortedByDescending { e -> e.value.maxOf { it.created } }
                ok(
                    "totals" to obj(
                        "guests" to by.size, "photos" to ph.size, "avg" to (if (by.isEmpty()) 0 else ph.size / by.size),
                        "new_7d" to by.count { e -> e.value.minOf { it.created } > LocalDateTime.now().minusDays(7) },
                        "most_active" to by.maxByOrNull { it.value.size }?.key,
                    ),
                    "guests" to arr(by) { (n, l) ->
                        obj("name" to n, "photos" to l.size, "albums" to l.map { it.albumId }.distinct().size, "size" to size(l.sumOf { it.bytes }),
                            "first" to ts(l.minOf { it.created }), "last" to ts(l.maxOf { it.created }))
                    },
                )
            }
            "activity.php" -> {
                val acts = eventsOf(owner).map { it.created to obj("type" to "event", "title" to "Eveniment creat: ${it.title}", "sub" to it.date.orEmpty(), "event_id" to it.id) } +
                    albumsOf(owner).map { it.created to obj("type" to "album", "title" to "Album nou: ${it.title}", "sub" to eventOf(it).title, "event_id" to it.eventId) } +
                    photosOf(owner).map { p -> albumOf(p).let { a -> p.created to obj("type" to "upload", "title" to "${p.guest} a incarcat o fotografie", "sub" to a.title, "event_id" to a.eventId) } }
                ok("activity" to arr(acts.sortedByDescending { it.first }.take(q("limit")?.toIntOrNull() ?: 30)) { (t, o) -> o.put("when", ts(t)) })
            }
            "photos.php" -> {
                val a = albumsOf(owner).find { it.code == q("c") } ?: return err(404, "Albumul nu exista.")
                val all = photosOf(a).filter { it.status == "approved" }.sortedByDescending { it.created }
                val from = ((q("page")?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * PAGE
                ok(
                    "photos" to arr(all.drop(from).take(PAGE)) {
                        obj("id" to it.id, "thumb" to thumb(it), "disp" to full(it), "w" to 1600, "h" to 1200, "size" to size(it.bytes),
                            "uploader" to it.guest, "created_at" to ts(it.created))
                    },
                    "total" to all.size, "has_more" to (from + PAGE < all.size),
                )
            }
            "plans.php" -> if (!post) ok(
                "payments_enabled" to paymentsEnabled,
                "packages" to arr(plans.values.filter { it.price > 0 }) {
                    obj("key" to it.key, "label" to it.label, "price" to it.price, "price_label" to "${it.price} lei", "tagline" to it.tagline, "bullets" to JSONArray(it.bullets))
                },
                "requested" to JSONArray(requested[owner.id].orEmpty().toList()),
            ) else {
                val p = plans[b.optString("plan")]?.takeIf { it.price > 0 }
                when {
                    b.optString("action") != "request" -> err(400, "Actiune necunoscuta.")
                    p == null -> err(404, "Pachet necunoscut.")
                    else -> { requested.getOrPut(owner.id) { mutableSetOf() } += p.key; ok("message" to "Cererea pentru ${p.label} a fost trimisa. Te contactam in curand.") }
                }
            }
            "orders.php" -> if (!post) ok("payments_enabled" to paymentsEnabled, "orders" to arr(orders.filter { it.ownerId == owner.id }.sortedByDescending { it.id }, ::orderJson))
            else when (b.optString("action")) {
                "start" -> {
                    val p = plans[b.optString("plan")]?.takeIf { it.price > 0 }
                    when {
                        !paymentsEnabled -> err(403, "Platile online nu sunt active. Cere activarea pachetului.")
                        p == null -> err(404, "Pachet necunoscut.")
                        else -> Order(id(), owner.id, p.key).also { orders += it }
                            .let { ok("order_id" to it.id, "order_ref" to "MIL-${10000 + it.id}", "payment_url" to "https://pay.example/checkout/MIL-${10000 + it.id}") }
                    }
                }
                "apply" -> {
                    val o = orders.find { it.id == b.optInt("order_id") && it.ownerId == owner.id }
                    val e = eventsOf(owner).find { it.id == b.optInt("event_id") }
                    when {
                        o == null -> err(404, "Comanda nu exista.")
                        o.status != "paid" -> err(409, "Comanda nu este platita inca.")
                        o.appliedEventId != null -> err(409, "Pachetul a fost deja aplicat.")
                        e == null -> err(404, "Evenimentul nu exista.")
                        else -> { e.plan = o.plan; e.planStart = LocalDateTime.now(); o.appliedEventId = e.id; ok("event" to eventJson(e)) }
                    }
                }
                else -> err(400, "Actiune necunoscuta.")
            }
            "stats.php" -> if (owner.plan != "pro") err(403, "Statisticile sunt disponibile cu abonamentul Pro.")
            else ok("events" to arr(eventsOf(owner).sortedByDescending { it.created }) { e ->
                val ph = photosOf(e)
                obj("id" to e.id, "title" to e.title, "albums" to albumsOf(e).size, "photos" to ph.size, "guests" to ph.map { it.guest }.distinct().size,
                    "size" to size(ph.sumOf { it.bytes }), "event_date" to e.date, "state" to state(e), "cover_url" to cover(ph))
            })
            "team.php" -> when {
                me.role != "owner" -> err(403, "Doar titularul contului gestioneaza echipa.")
                !post -> ok("members" to arr(accounts.filter { it.ownerId == owner.id && it.id != owner.id }) {
                    obj("id" to it.id, "name" to it.name, "email" to it.email, "last_login" to ts(it.lastLogin))
                })
                b.optString("action") == "add" -> newAccount(b, owner.id) { ok("member_id" to it.id) }
                b.optString("action") == "remove" -> accounts.find { it.id == b.optInt("member_id") && it.ownerId == owner.id && it.id != owner.id }
                    ?.let { m -> accounts.remove(m); sessions.removeAll { it.accountId == m.id }; ok() } ?: err(404, "Membrul nu exista.")
                else -> err(400, "Actiune necunoscuta.")
            }
            else -> err(404, "Adresa necunoscuta.")
        }
    }

    private companion object {
        const val B62 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        const val TTL = 3_600_000L
        const val PAGE = 24
        const val GOOGLE = "google@example.com"
    }
}
