// Stand-in for the school's web API (used by tests and the start command; no real server can be had).
// Answers from memory every call of ClassComInterface that the app makes, seeded from /classcom-seed.json on the classpath,
// with the JDK's com.sun.net.httpserver and Gson only.
package stubs.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.geom.Ellipse2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.SecureRandom
import java.time.Clock
import java.time.DateTimeException
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * The stand-in server. `start()` binds 127.0.0.1 only; [clock] (default: the JVM's clock and time zone)
 * decides "today" for the week schedules and the time stamps.
 */
class ClassComServer(private val clock: Clock = Clock.systemDefaultZone()) {

    private class HttpError(val status: Int, message: String) : RuntimeException(message)
    private class Reply(val status: Int, val body: ByteArray, val type: String, val headers: Map<String, String> = emptyMap())
    private class Call(val groups: List<String>, val query: Map<String, List<String>>, val body: String, val user: Account?, val base: String)
    private class Route(val method: String, val path: Regex, val open: Boolean, val handle: (Call) -> Reply)

    private class Account(
        val id: Int, val login: String, var password: String, var firstName: String, var lastName: String,
        var email: String?, var imageUrl: String?, var langKey: String, val phone: String,
        val courseId: Int, val regionId: Int, val districtId: Int, val schoolId: Int,
        val createdDate: String, var lastModifiedDate: String,
    )

    private class Lesson(
        val id: Int, val owner: String, var courseId: Int = 0, var klassNumber: String = "", var klassLetter: String = "",
        var sorder: Int = 0, var weekday: Int = 0, var startTime: String = "", var endTime: String = "",
    ) {
        fun copy() = Lesson(id, owner, courseId, klassNumber, klassLetter, sorder, weekday, startTime, endTime)
    }

    private class Term(val start: LocalDate, val end: LocalDate) {
        operator fun contains(d: LocalDate) = !d.isBefore(start) && !d.isAfter(end)
    }

    private class SmsCode(val login: String, val code: String, var used: Boolean = false)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    // ---- seed (read-only) ----
    private val seed: JsonObject = (ClassComServer::class.java.getResourceAsStream("/classcom-seed.json")
        ?: error("classcom-seed.json is not on the classpath")).reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }

    private fun list(name: String): List<JsonObject> = seed.getAsJsonArray(name).map { it.asJsonObject }
    private fun byId(name: String): Map<Int, JsonObject> = list(name).associateBy { it.int("id") }

    private val regions = byId("regions")
    private val districts = byId("districts")
    private val courses = byId("courses")
    private val moderators = list("moderators")
    private val plans = byId("plans")
    private val subjects = byId("subjects")
    private val resourceKinds = byId("resourceKinds")
    private val subjectResources = byId("subjectResources")
    private val categories = byId("resourceCategories")
    private val resourceItems = byId("resourceItems")
    private val klassNumbers = seed.getAsJsonArray("klassNumbers").map { it.asString }
    private val klassLetters = seed.getAsJsonArray("klassLetters").map { it.asString }
    private val quarters: Map<Int, Term> = list("quarters")
        .associate { it.int("quarter") to Term(LocalDate.parse(it.s("start")), LocalDate.parse(it.s("end"))) }

    /** attachment id -> (attachment, title of the resource it belongs to) */
    private val attachments: Map<Int, Pair<JsonObject, String>> = (subjectResources.values + resourceItems.values)
        .associate { r -> r.getAsJsonObject("attachment").let { it.int("id") to (it to r.s("name").orEmpty()) } }

    // ---- mutable state, guarded by [lock] ----
    private val lock = Any()
    private val random = SecureRandom()
    private val accounts = LinkedHashMap<String, Account>()                   // by login
    private val tokens = HashMap<String, String>()                            // token -> login
    private val smsCodes = HashMap<String, SmsCode>()                         // phone digits -> latest code
    private val lessons = LinkedHashMap<Int, Lesson>()                        // lesson templates by id
    private val applied = HashMap<String, MutableMap<Int, List<Lesson>>>()    // login -> quarter -> templates copied
    private var nextAccountId = 1
    private var nextLessonId = 1

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        list("accounts").forEach { addAccount(it, it.s("createdDate") ?: now()) }
    }

    val port: Int get() = server?.address?.port ?: throw IllegalStateException("ClassComServer is not started")
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): ClassComServer {
        check(server == null) { "ClassComServer is already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "classcom-stub").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The latest SMS code made for [phone] (any formatting), or null. */
    fun lastSmsCode(phone: String): String? = synchronized(lock) { smsCodes[digits(phone)]?.code }

    // ---- routing ----
    private val routes: List<Route> = listOf(
        Route("POST", Regex("api/register"), true, ::register),
        Route("POST", Regex("api/authenticate"), true, ::authenticate),
        Route("GET", Regex("api/register-shared/regions"), true) { json(regions.values.map(::regionJson)) },
        Route("GET", Regex("api/register-shared/districts/(\\d+)"), true) { c ->
            val region = regions[c.id()] ?: throw HttpError(404, "Region ${c.groups[0]} not found")
            json(districts.values.filter { it.int("regionId") == region.int("id") }.map(::districtJson))
        },
        Route("GET", Regex("api/register-shared/courses"), true) { json(courses.values.map(::courseJson)) },
        Route("POST", Regex("api/account/reset_password/init"), true, ::resetInit),
        Route("POST", Regex("api/account/reset_password/finish"), true, ::resetFinish),
        Route("GET", Regex("files/moderator\\.png"), true) { Reply(200, avatarPng, "image/png") },

        Route("GET", Regex("api/account"), false) { c -> json(accountJson(c.user!!)) },
        Route("POST", Regex("api/account"), false, ::editAccount),
        Route("POST", Regex("api/account/change_password"), false) { c ->
            c.user!!.password = c.jsonBody().s("password")?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "password is required")
            text("Password changed")
        },
        Route("GET", Regex("api/courses/scheduleCourses"), false) { json(courses.values.map(::courseJson)) },
        Route("GET", Regex("api/enums/klass-numbers"), false) { json(klassNumbers) },
        Route("GET", Regex("api/enums/klass-letters"), false) { json(klassLetters) },

        Route("PUT", Regex("api/lesson-templates"), false, ::saveLesson),
        Route("GET", Regex("api/lesson-templates/(\\d+)"), false) { c -> json(lessonResponse(ownLesson(c), c.user!!)) },
        Route("DELETE", Regex("api/lesson-templates/(\\d+)"), false) { c ->
            val lesson = ownLesson(c)
            lessons.remove(lesson.id)
            text("Lesson template ${lesson.id} deleted")
        },
        Route("GET", Regex("api/schedules/scheduleTemplates"), false) { c -> json(scheduleTemplates(c.user!!)) },
        Route("GET", Regex("api/schedules/applySchedule/(\\d+)"), false, ::applyQuarter),
        Route("GET", Regex("api/schedules/weekSchedules"), false, ::weekSchedule),

        // tests are served for the teacher's own subject (course)
        Route("GET", Regex("api/testing"), false) { c -> page(c, list("testing").filter { it.int("subject") == c.user!!.courseId }.map(::eventJson)) },
        Route("GET", Regex("api/training"), false) { c -> page(c, list("training").map(::eventJson)) },
        Route("GET", Regex("api/conference"), false) { c -> page(c, list("conference").map(::eventJson)) },
        Route("GET", Regex("api/calendar-thematic-plans"), false) { c -> page(c, plans.values.map { planJson(it, c.user!!) }) },
        Route("GET", Regex("api/subjects"), false) { c ->
            val plan = plans[c.intParam("planId")] ?: throw HttpError(404, "Plan not found")
            page(c, subjectsOf(plan.int("id")).map { subjectJson(it, c.base) })
        },
        Route("GET", Regex("api/subject-resources"), false) { c ->
            val subject = subjects[c.intParam("subjectId")] ?: throw HttpError(404, "Subject not found")
            page(c, resourcesOf(subject.int("id")).map { resourceJson(it, c.base, dto = false) })
        },

        Route("GET", Regex("api/moderator/avatar"), false) { c -> json(moderatorJson(c.user!!, c.base)) },
        Route("GET", Regex("api/electronic-resources/categories"), false) { json(categories.values.map(::categoryJson)) },
        Route("GET", Regex("api/electronic-resources/all/(\\d+)"), false) { c ->
            val category = categories[c.id()] ?: throw HttpError(404, "Category ${c.groups[0]} not found")
            json(resourceItems.values.filter { it.int("categoryId") == category.int("id") }.map(::resourceItemJson))
        },
        Route("GET", Regex("api/attachments/download/(\\d+)"), false) { c ->
            val (attachment, _) = attachments[c.id()] ?: throw HttpError(404, "Attachment ${c.groups[0]} not found")
            val name = URLEncoder.encode(attachment.s("name"), "UTF-8").replace("+", "%20")
            Reply(200, attachmentBytes(attachment.int("id")), "application/octet-stream",
                mapOf("Content-Disposition" to "attachment; filename*=UTF-8''$name"))
        },
    )

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.trimStart('/')
            val matching = routes.mapNotNull { r -> r.path.matchEntire(path)?.let { r to it } }
            if (matching.isEmpty()) throw HttpError(404, "No such path: /$path")
            val (route, match) = matching.firstOrNull { it.first.method == ex.requestMethod }
                ?: throw HttpError(405, "Method ${ex.requestMethod} not allowed on /$path")
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val base = "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"}/"
            synchronized(lock) {
                val user = if (route.open) null else authorize(ex.requestHeaders.getFirst("Authorization"))
                route.handle(Call(match.groupValues.drop(1), parseQuery(ex.requestURI.rawQuery), body, user, base))
            }
        } catch (e: HttpError) {
            errorReply(e.status, e.message)
        } catch (e: JsonParseException) {
            errorReply(400, "Malformed JSON: ${e.message}")
        } catch (e: IllegalArgumentException) {
            errorReply(400, e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            errorReply(500, e.toString())
        }
        try {
            reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.set("Content-Type", reply.type)
            if (reply.body.isEmpty()) {
                ex.sendResponseHeaders(reply.status, -1)
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
                ex.responseBody.write(reply.body)
            }
        } finally {
            ex.close()
        }
    }

    private fun authorize(header: String?): Account {
        val token = header?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        return tokens[token]?.let { accounts[it] } ?: throw HttpError(401, "Full authentication is required")
    }

    // ---- accounts ----
    private fun addAccount(b: JsonObject, createdDate: String): Account {
        val login = b.s("login")?.trim()?.lowercase().orEmpty()
        if (!Regex("[_.@a-z0-9-]{1,50}").matches(login)) throw HttpError(400, "Invalid login")
        if (login in accounts) throw HttpError(400, "Login already in use")
        val password = b.s("password")?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "password is required")
        val phone = digits(b.s("phone").orEmpty()).takeIf { it.length >= 9 } ?: throw HttpError(400, "phone is required")
        val course = courses[b.i("courseId")] ?: throw HttpError(400, "Unknown courseId")
        val region = regions[b.i("regionId")] ?: throw HttpError(400, "Unknown regionId")
        val district = districts[b.i("districtId")]?.takeIf { it.int("regionId") == region.int("id") }
            ?: throw HttpError(400, "Unknown districtId for this region")
        val schoolId = b.i("schoolId") ?: 0
        val account = Account(
            nextAccountId++, login, password, b.required("firstName"), b.required("lastName"), b.s("email"), b.s("imageUrl"),
            b.s("langKey") ?: "ru", phone, course.int("id"), region.int("id"), district.int("id"), schoolId, createdDate, createdDate,
        )
        accounts[login] = account
        return account
    }

    private fun register(c: Call): Reply {
        addAccount(c.jsonBody(), now())
        return Reply(201, ByteArray(0), TEXT)
    }

    private fun authenticate(c: Call): Reply {
        val b = c.jsonBody()
        val account = accounts[b.s("username")?.trim()?.lowercase()]
        if (account == null || account.password != b.s("password")) {
            return json(obj("AuthenticationException" to "Bad credentials", "message" to "Bad credentials"), 401)
        }
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))
        tokens[token] = account.login
        return json(obj("id_token" to token), headers = mapOf("Authorization" to "Bearer $token"))
    }

    private fun editAccount(c: Call): Reply {
        val b = c.jsonBody()
        val a = c.user!!
        b.s("firstName")?.let { a.firstName = it.ifBlank { throw HttpError(400, "firstName is required") } }
        b.s("lastName")?.let { a.lastName = it.ifBlank { throw HttpError(400, "lastName is required") } }
        if (b.has("email")) a.email = b.s("email")
        if (b.has("imageUrl")) a.imageUrl = b.s("imageUrl")
        b.s("langKey")?.takeIf { it.isNotBlank() }?.let { a.langKey = it }
        a.lastModifiedDate = now()
        return text("Account updated")
    }

    private fun resetInit(c: Call): Reply {
        val phone = digits(c.body).takeIf { it.isNotEmpty() } ?: throw HttpError(400, "phone is required")
        val account = accounts.values.lastOrNull { it.phone == phone } ?: throw HttpError(404, "No account with phone $phone")
        val code = String.format("%06d", random.nextInt(1_000_000))
        smsCodes[phone] = SmsCode(account.login, code)
        // The reset code is only printed to standard output here, where the school's server would
        // send it to the phone by SMS; tests read it back through lastSmsCode.
        println("[ClassComServer] SMS code for +$phone (login ${account.login}): $code")
        return json(obj("login" to account.login, "phone" to account.phone))
    }

    private fun resetFinish(c: Call): Reply {
        val b = c.jsonBody()
        val sms = smsCodes[digits(b.s("phone").orEmpty())]
        if (sms == null || sms.used || sms.code != b.s("code")?.trim() || sms.login != b.s("login")?.trim()?.lowercase()) {
            throw HttpError(400, "Invalid SMS code")
        }
        val password = b.s("newPassword")?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "newPassword is required")
        accounts.getValue(sms.login).password = password
        sms.used = true
        return text("Password changed")
    }

    private fun accountJson(a: Account): JsonObject {
        val course = courses.getValue(a.courseId)
        return obj(
            "id" to a.id, "login" to a.login, "firstName" to a.firstName, "lastName" to a.lastName, "email" to a.email,
            "imageUrl" to a.imageUrl, "activated" to true, "langKey" to a.langKey, "phone" to a.phone,
            "authorities" to listOf("ROLE_USER"), "createdBy" to a.login, "createdDate" to a.createdDate,
            "lastModifiedBy" to a.login, "lastModifiedDate" to a.lastModifiedDate,
            "courseId" to a.courseId, "courseCode" to course.s("code"), "courseName" to course.s("name"),
            "regionId" to a.regionId, "regionName" to regions[a.regionId]?.s("name"),
            "districtId" to a.districtId, "districtName" to districts[a.districtId]?.s("name"),
            "schoolId" to a.schoolId, "moderator" to false, "moderatorBalance" to 0,
        )
    }

    // ---- lesson templates and schedules ----
    private fun ownLesson(c: Call): Lesson =
        lessons[c.id()]?.takeIf { it.owner == c.user!!.login } ?: throw HttpError(404, "Lesson template ${c.groups[0]} not found")

    private fun saveLesson(c: Call): Reply {
        val b = c.jsonBody()
        val user = c.user!!
        val id = b.i("id")
        if (id == null && b.has("id") && !b.get("id").isJsonNull) throw HttpError(400, "id must be a number")
        val old = id?.let { lessons[it]?.takeIf { l -> l.owner == user.login } ?: throw HttpError(404, "Lesson template $id not found") }
        val course = courses[b.i("courseId") ?: old?.courseId] ?: throw HttpError(400, "Unknown courseId")
        val weekday = (b.i("weekday") ?: old?.weekday)?.takeIf { it in 2..7 } ?: throw HttpError(400, "weekday must be 2..7")
        val sorder = (b.i("sorder") ?: old?.sorder)?.takeIf { it in 1..6 } ?: throw HttpError(400, "sorder must be 1..6")
        val number = (b.s("klassNumber")?.trim() ?: old?.klassNumber)?.takeIf { it in klassNumbers } ?: throw HttpError(400, "Unknown klassNumber")
        val letter = (b.s("klassLetter")?.trim() ?: old?.klassLetter)?.takeIf { it in klassLetters } ?: throw HttpError(400, "Unknown klassLetter")
        val start = time(b.s("startTime") ?: old?.startTime, "startTime")
        val end = time(b.s("endTime") ?: old?.endTime, "endTime")
        if (end <= start) throw HttpError(400, "endTime must be after startTime")
        lessons.values.firstOrNull { it.owner == user.login && it.weekday == weekday && it.sorder == sorder && it.id != id }
            ?.let { throw HttpError(400, "Lesson $sorder of weekday $weekday is already taken (template ${it.id})") }
        val lesson = old ?: Lesson(nextLessonId++, user.login).also { lessons[it.id] = it }
        lesson.courseId = course.int("id"); lesson.weekday = weekday; lesson.sorder = sorder
        lesson.klassNumber = number; lesson.klassLetter = letter
        lesson.startTime = start.format(HMS); lesson.endTime = end.format(HMS)
        return json(lessonResponse(lesson, user))
    }

    private fun templateId(user: Account, weekday: Int) = user.id * 10 + weekday

    /** LessonTemplatesDTOs shape. */
    private fun templateJson(l: Lesson, user: Account): JsonObject {
        val course = courses.getValue(l.courseId)
        return obj(
            "id" to l.id, "sorder" to l.sorder, "scheduleTemplateId" to templateId(user, l.weekday), "weekday" to l.weekday,
            "startTime" to l.startTime, "endTime" to l.endTime, "klassNumber" to l.klassNumber, "klassLetter" to l.klassLetter,
            "courseId" to l.courseId, "courseCode" to course.s("code"), "courseName" to course.s("name"),
        )
    }

    /** AddLessonDataResponse shape (sorder as text, the weekday also under "weekDay", the key that model reads). */
    private fun lessonResponse(l: Lesson, user: Account) =
        templateJson(l, user).apply { addProperty("sorder", l.sorder.toString()); addProperty("weekDay", l.weekday) }

    private fun scheduleTemplates(user: Account) = JsonObject().apply {
        for (day in 2..7) {
            val dayLessons = lessons.values.filter { it.owner == user.login && it.weekday == day }.sortedBy { it.sorder }
            val map = JsonObject().apply { dayLessons.forEach { add(it.sorder.toString(), templateJson(it, user)) } }
            add(day.toString(), obj(
                "id" to templateId(user, day), "weekday" to day, "ownerId" to user.id, "ownerLogin" to user.login,
                "lessonTemplatesMap" to map, "lessonTemplateDTOs" to JsonArray().apply { dayLessons.forEach { add(templateJson(it, user)) } },
            ))
        }
    }

    private fun applyQuarter(c: Call): Reply {
        val quarter = c.id()
        val dates = quarters[quarter] ?: throw HttpError(404, "Quarter ${c.groups[0]} not found")
        val copies = lessons.values.filter { it.owner == c.user!!.login }.map { it.copy() }
        applied.getOrPut(c.user!!.login) { HashMap() }[quarter] = copies
        return text("Schedule applied to quarter $quarter (${dates.start} – ${dates.end}): ${copies.size} lessons a week")
    }

    private fun weekSchedule(c: Call): Reply {
        val user = c.user!!
        val weekId = c.intParam("weekID", 0)
        if (weekId !in -1000..1000) throw HttpError(400, "weekID out of range")
        val monday = LocalDate.now(clock).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(weekId.toLong())
        val out = JsonObject()
        for (day in 2..7) {
            val date = monday.plusDays(day - 2L)
            val quarter = quarters.entries.firstOrNull { date in it.value }?.key
            val copies = quarter?.let { applied[user.login]?.get(it) }.orEmpty()
            val map = JsonObject()
            copies.filter { it.weekday == day }.sortedBy { it.sorder }.forEach { l ->
                val subject = subjectFor(l.courseId, l.klassNumber, quarter!!, date)
                map.add(l.sorder.toString(), obj(
                    "id" to l.id, "sorder" to l.sorder, "klassNumber" to l.klassNumber, "klassLetter" to l.klassLetter,
                    "startTime" to l.startTime, "endTime" to l.endTime, "courseId" to l.courseId,
                    "courseName" to courses[l.courseId]?.s("name"), "subjectDTO" to subject?.let { subjectJson(it, c.base) },
                    "subjectId" to subject?.int("id"), "subjectName" to subject?.s("name"),
                ))
            }
            out.add(day.toString(), obj(
                "id" to date.toEpochDay(), "scheduleDate" to date.toString(), "ownerId" to user.id, "ownerLogin" to user.login, "lessonsMap" to map,
            ))
        }
        return json(out)
    }

    /** The plan subject of this course and klass number for the week of the quarter that [date] falls in (n-th week -> n-th subject). */
    private fun subjectFor(courseId: Int, klass: String, quarter: Int, date: LocalDate): JsonObject? {
        val plan = plans.values.firstOrNull { it.int("courseId") == courseId && it.s("klass") == klass && it.s("quarter") == quarter.toString() }
            ?: return null
        val firstMonday = quarters.getValue(quarter).start.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val week = ChronoUnit.WEEKS.between(firstMonday, date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))).toInt()
        return subjectsOf(plan.int("id")).getOrNull(week)
    }

    // ---- seed views ----
    private fun regionJson(r: JsonObject) = obj("id" to r.int("id"), "name" to r.s("name"), "countryId" to seed.getAsJsonObject("country").int("id"),
        "countryName" to seed.getAsJsonObject("country").s("name"))

    private fun districtJson(d: JsonObject) = obj("id" to d.int("id"), "name" to d.s("name"), "regionId" to d.int("regionId"),
        "regionName" to regions[d.int("regionId")]?.s("name"))

    private fun courseJson(c: JsonObject) = obj("id" to c.int("id"), "code" to c.s("code"), "name" to c.s("name"),
        "parentId" to null, "parentCode" to null, "parentName" to null)

    /** TestingResponseModel shape: the seed item plus subjectEntity (its course) and testUrl (null unless seeded). */
    private fun eventJson(e: JsonObject): JsonObject {
        val course = courses[e.int("subject")] ?: error("seed item ${e.s("id")} names unknown course")
        return e.deepCopy().apply {
            add("subjectEntity", obj("id" to course.int("id"), "name" to course.s("name"), "code" to course.s("code"),
                "sortOrder" to course.int("id"), "status" to "ACTIVE", "deleted" to false, "syncDate" to "2026-08-15T00:00:00"))
            if (!has("testUrl")) add("testUrl", JsonNull.INSTANCE)
        }
    }

    private fun planJson(p: JsonObject, user: Account): JsonObject {
        val course = courses.getValue(p.int("courseId"))
        return obj(
            "id" to p.int("id"), "quarter" to p.s("quarter"), "klass" to p.s("klass"), "courseId" to course.int("id"),
            "courseCode" to course.s("code"), "courseName" to course.s("name"), "year" to p.int("year"),
            "subjects" to subjectsOf(p.int("id")).map { it.s("name") },
            "activated" to if (course.int("id") == user.courseId) "TEACHER" else "",
        )
    }

    private fun subjectsOf(planId: Int) = subjects.values.filter { it.int("planId") == planId }
        .sortedWith(compareBy({ it.int("sortOrder") }, { it.int("number") }, { it.int("id") }))

    private fun resourcesOf(subjectId: Int) = subjectResources.values.filter { it.int("subjectId") == subjectId }

    /** ThematicPlanSubjectsModel / SubjectDTO shape. */
    private fun subjectJson(s: JsonObject, base: String) = obj(
        "id" to s.int("id"), "planId" to s.int("planId"), "number" to s.int("number"), "name" to s.s("name"),
        "duration" to s.int("duration"), "sortOrder" to s.int("sortOrder"),
        "subjectResourceDTOs" to resourcesOf(s.int("id")).map { resourceJson(it, base, dto = true) },
    )

    /**
     * SubjectResourceDTOs shape (dto) or SubjectResourceModel shape. They differ in "description": a text in the
     * DTO, but SubjectResourceModel reads an Int?, so there it is null.
     */
    private fun resourceJson(r: JsonObject, base: String, dto: Boolean): JsonObject {
        val subject = subjects.getValue(r.int("subjectId"))
        return obj(
            "id" to r.int("id"), "name" to r.s("name"), "content" to r.s("content"), "description" to if (dto) r.s("description") else null,
            "subjectId" to subject.int("id"), "subjectName" to subject.s("name"), "resourceCategoryId" to r.int("categoryId"),
            "resourceCategoryName" to resourceKinds[r.int("categoryId")]?.s("name"), "source" to r.s("source"),
            "attachment" to attachmentJson(r.getAsJsonObject("attachment"), base),
        )
    }

    private fun attachmentJson(a: JsonObject, base: String): JsonObject {
        val id = a.int("id")
        val size = attachmentBytes(id).size
        return obj("id" to id, "name" to a.s("name"), "file" to "uploads/$id/${a.s("name")}", "type" to a.s("type"),
            "size" to size, "fullSize" to humanSize(size), "filePath" to "${base}api/attachments/download/$id")
    }

    private fun attachmentBytes(id: Int): ByteArray {
        val (attachment, title) = attachments.getValue(id)
        return buildString {
            append(title).append('\n').append("Файл: ").append(attachment.s("name")).append(" (вложение №").append(id).append(")\n\n")
            repeat(3 + id % 5) { append("${it + 1}. Учебный материал к уроку: задания и пояснения для учителя.\n") }
        }.toByteArray(Charsets.UTF_8)
    }

    private fun moderatorJson(user: Account, base: String): JsonObject {
        val m = moderators.firstOrNull { it.int("regionId") == user.regionId } ?: throw HttpError(404, "No moderator for this region")
        val course = courses.getValue(m.int("courseId"))
        return obj(
            "id" to m.int("id"), "login" to m.s("login"), "firstName" to m.s("firstName"), "lastName" to m.s("lastName"),
            "email" to m.s("email"), "phone" to m.s("phone"), "imageUrl" to "${base}files/moderator.png", "activated" to true,
            "langKey" to "ru", "bio" to m.s("bio"), "createdBy" to "system", "createdDate" to m.s("createdDate"),
            "lastModifiedBy" to "system", "lastModifiedDate" to m.s("lastModifiedDate"), "authorityData" to JsonObject(),
            "courseId" to course.int("id"), "courseCode" to course.s("code"), "courseName" to course.s("name"),
            "schoolId" to m.i("schoolId"),
            "regionId" to m.i("regionId"), "regionName" to regions[m.i("regionId")]?.s("name"),
            "districtId" to m.i("districtId"), "districtName" to districts[m.i("districtId")]?.s("name"),
            "moderator" to true, "moderatorBalance" to m.int("moderatorBalance"), "tg" to m.s("tg"),
        )
    }

    private fun categoryJson(c: JsonObject): JsonObject {
        val course = courses.getValue(c.int("courseId"))
        return obj(
            "id" to c.int("id"), "sortOrder" to c.int("sortOrder"), "name" to c.s("name"), "course_id" to course.int("id"),
            "course_name" to course.s("name"), "module" to c.int("module"),
            "sourceITS" to c.getAsJsonObject("sourceITS").deepCopy().apply { addProperty("source", "ITS") },
            "sourceEXT" to c.getAsJsonObject("sourceEXT").deepCopy().apply { addProperty("source", "EXT") },
        )
    }

    private fun resourceItemJson(r: JsonObject): JsonObject {
        val a = r.getAsJsonObject("attachment")
        return obj(
            "id" to r.int("id"), "attachmentId" to a.int("id"), "attachmentName" to a.s("name"),
            "attachmentSize" to humanSize(attachmentBytes(a.int("id")).size), "attachmentType" to a.s("type"),
            "resourceCategoryId" to r.int("categoryId"), "resourceCategoryName" to categories[r.int("categoryId")]?.s("name"),
            "source" to r.s("source"), "params" to r.s("params"), "description" to r.s("description"), "name" to r.s("name"),
        )
    }

    private val avatarPng: ByteArray by lazy {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB)
        val g = img.createGraphics()
        g.clip = Ellipse2D.Float(0f, 0f, 96f, 96f)
        g.color = Color(0x2E, 0x7D, 0x32)
        g.fillRect(0, 0, 96, 96)
        g.color = Color.WHITE
        g.fillOval(30, 14, 36, 36)
        g.fillOval(12, 56, 72, 64)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    // ---- paging and helpers ----
    /** Spring-style page: ?page (0-based), ?size, ?sort=field,asc|desc (repeatable); total count in X-Total-Count. */
    private fun page(c: Call, items: List<JsonObject>): Reply {
        val page = c.intParam("page", 0)
        val size = c.intParam("size", 20)
        if (page < 0 || size < 1) throw HttpError(400, "page must be >= 0 and size >= 1")
        val comparators = c.query["sort"].orEmpty().filter { it.isNotBlank() }.map { spec ->
            val parts = spec.split(',').map { it.trim() }
            val field = parts[0]
            val direction = parts.getOrNull(1)?.lowercase() ?: "asc"
            if (direction != "asc" && direction != "desc") throw HttpError(400, "Bad sort direction in '$spec'")
            if (items.isNotEmpty() && !items[0].has(field)) throw HttpError(400, "Unknown sort field '$field'")
            val byField = Comparator<JsonObject> { a, b -> compareValues(sortKey(a.get(field)), sortKey(b.get(field))) }
            if (direction == "desc") byField.reversed() else byField
        }
        val sorted = if (comparators.isEmpty()) items else items.sortedWith(comparators.reduce { a, b -> a.then(b) })
        val from = minOf(page.toLong() * size, sorted.size.toLong()).toInt()
        val to = minOf(from.toLong() + size, sorted.size.toLong()).toInt()
        return json(sorted.subList(from, to), headers = mapOf("X-Total-Count" to sorted.size.toString()))
    }

    private fun sortKey(e: JsonElement?): Comparable<*>? {
        val p = e?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
        return if (p.isNumber) p.asDouble else if (p.isBoolean) p.asBoolean else p.asString
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> add(k, v as? JsonElement ?: gson.toJsonTree(v)) }
    }

    private fun json(body: Any, status: Int = 200, headers: Map<String, String> = emptyMap()): Reply {
        val extra = if (status == 401) mapOf("WWW-Authenticate" to "Bearer") else emptyMap()
        return Reply(status, gson.toJson(body as? JsonElement ?: gson.toJsonTree(body)).toByteArray(Charsets.UTF_8), JSON, headers + extra)
    }

    private fun text(s: String) = Reply(200, s.toByteArray(Charsets.UTF_8), TEXT)
    private fun errorReply(status: Int, message: String?) = json(obj("status" to status, "message" to message), status)
    private fun now(): String = LocalDateTime.now(clock).format(DATE_TIME)

    private fun time(s: String?, field: String): LocalTime =
        try { LocalTime.parse(s?.trim() ?: throw HttpError(400, "$field is required")) }
        catch (e: DateTimeException) { throw HttpError(400, "$field must be HH:mm:ss") }

    private fun Call.jsonBody(): JsonObject = gson.fromJson(body, JsonElement::class.java)?.takeIf { it.isJsonObject }?.asJsonObject
        ?: throw HttpError(400, "A JSON object is required")

    private fun Call.id(): Int = groups[0].toIntOrNull() ?: throw HttpError(404, "Not found")

    private fun Call.intParam(name: String, default: Int? = null): Int =
        query[name]?.firstOrNull()?.let { it.trim().toIntOrNull() ?: throw HttpError(400, "$name must be a number") }
            ?: default ?: throw HttpError(400, "$name is required")

    private fun JsonObject.required(k: String): String = s(k)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "$k is required")

    private fun parseQuery(raw: String?): Map<String, List<String>> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        val i = it.indexOf('=')
        if (i < 0) URLDecoder.decode(it, "UTF-8") to "" else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
    }.groupBy({ it.first }, { it.second })

    private companion object {
        const val JSON = "application/json; charset=UTF-8"
        const val TEXT = "text/plain; charset=UTF-8"
        val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        val HMS: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

        /** The digits of a phone; a 9-digit local number gets the 998 country code. */
        fun humanSize(n: Int) = if (n < 1024) "$n B" else String.format(Locale.ROOT, "%.1f KB", n / 1024.0)

        fun digits(s: String) = s.filter { it in '0'..'9' }.let { if (it.length == 9) "998$it" else it }
    }
}

private fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
private fun JsonObject.i(k: String): Int? = s(k)?.trim()?.toIntOrNull()
private fun JsonObject.int(k: String): Int = i(k) ?: throw IllegalStateException("seed object has no int '$k': $this")

fun main(args: Array<String>) {
    val server = ClassComServer().start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("ClassComServer (stand-in for the school's web API) listening at ${server.baseUrl}")
}
