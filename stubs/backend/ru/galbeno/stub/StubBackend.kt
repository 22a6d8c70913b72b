// Stand-in for the app's backend (AuthManager.BASE_URL and PushManager.BASE_URL), which cannot be
// had here: a small HTTP server on 127.0.0.1 (JDK httpserver + Gson) with in-memory data and the
// routes the app calls. Tests and the start command run it inside their own JVM.
package ru.galbeno.stub

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class StubBackend(port: Int = 0) {
    data class User(val login: String, val password: String, val name: String, val type: String,
                    val tutorId: Int = 0, val clientId: Int = 0, val twoFactor: Boolean = false)
    data class Tutor(val id: Int, val fio: String, val active: String, val predmets: List<Int>)
    data class Predmet(val id: Int, val klass: String, val name: String, val duration: Int, val price: String)
    data class Client(val id: Int, var surname: String, var name: String, val secondName: String?, val phone: String, val classNumber: String?)
    data class WorkDay(val id: Int, val tutorId: Int, val date: String, val start: String, val end: String, val pereruv: String)
    data class Lesson(val id: Int, var tutorId: Int, var clientId: Int, var date: String, var start: String, var duration: Int,
                      var predmetId: Int, var status: String, var notes: String, val createdBy: String,
                      var updatedBy: String? = null, var response: String? = null, var responseBy: String? = null)

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    val users = listOf(
        User("admin", "admin123", "Администратор Центра", "admin"),
        User("tutor", "tutor123", "Иванова Анна Сергеевна", "tutor", tutorId = 1),
        User("student", "student123", "Петров Пётр", "student", clientId = 1),
        User("parent", "parent123", "Петрова Ольга", "parent", clientId = 1),
        User("secure", "secure123", "Охрана Данных", "admin", twoFactor = true)
    )
    val predmets = listOf(
        Predmet(1, "10 класс", "Математика", 60, "1500"), Predmet(2, "10 класс", "Физика", 60, "1500"),
        Predmet(3, "11 класс", "Русский язык", 90, "2000"), Predmet(4, "11 класс", "Информатика", 60, "1800")
    )
    val tutors = listOf(
        Tutor(1, "Иванова Анна Сергеевна", "1", listOf(1, 2)),
        Tutor(2, "Смирнов Олег Петрович", "1", listOf(3, 4)),
        Tutor(3, "Кузнецова Мария Ивановна", "0", listOf(1))
    )
    val clients = mutableListOf(
        Client(1, "Петров", "Пётр", "Андреевич", "+79990000001", "10"),
        Client(2, "Сидорова", "Елена", null, "+79990000002", "11"),
        Client(3, "Орлов", "Денис", "Игоревич", "+79990000003", null)
    )
    val workDays = mutableListOf<WorkDay>()
    val lessons = mutableListOf<Lesson>()
    /** Device push tokens registered per user login. */
    val deviceTokens = ConcurrentHashMap<String, MutableSet<String>>()
    private val tokens = ConcurrentHashMap<String, User>()
    private val deviceSessions = ConcurrentHashMap<String, String>()
    private val pending2fa = ConcurrentHashMap<String, Pair<User, String>>()
    /** The last second-factor code sent (printed, as the real server would send it by SMS or mail). */
    @Volatile var lastCode: String? = null
    private var nextId = 100

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/api"

    init {
        val today = day.format(Date())
        val tomorrow = day.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }.time)
        workDays += WorkDay(1, 1, today, "09:00", "18:00", """[{"start":"13:00","end":"14:00"}]""")
        workDays += WorkDay(2, 2, today, "10:00", "20:00", "[]")
        workDays += WorkDay(3, 1, tomorrow, "09:00", "18:00", "[]")
        workDays += WorkDay(4, 3, tomorrow, "09:00", "12:00", "[]")
        lessons += Lesson(1, 1, 1, today, "10:00", 60, 1, "confirmed", "Повторить дроби", "Администратор Центра")
        lessons += Lesson(2, 1, 2, today, "15:00", 60, 2, "waiting", "", "Администратор Центра")
        lessons += Lesson(3, 2, 3, today, "11:00", 90, 3, "completed", "", "Администратор Центра")
        server.createContext("/api") { ex ->
            try { handle(ex) } catch (e: Exception) { send(ex, 500, mapOf("message" to (e.message ?: "Ошибка сервера"))) }
        }
    }

    fun start(): StubBackend { server.start(); return this }
    fun stop() = server.stop(0)

    private class Refused(val code: Int, message: String) : Exception(message)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api")
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = ex.requestBody.reader().readText()
        val body: Map<String, Any?> = if (text.isBlank()) emptyMap()
            else gson.fromJson(text, object : TypeToken<Map<String, Any?>>() {}.type)
        val method = ex.requestMethod
        try {
            when {
                path == "/auth/login" -> return send(ex, 200, login(body))
                path == "/auth/verify-2fa" -> return send(ex, 200, verify(body))
            }
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = tokens[token] ?: throw Refused(401, "Не авторизован")
            val seg = path.split("/").filter { it.isNotEmpty() }
            val result: Any = when {
                path == "/auth/logout" -> logout(user, token!!)
                path == "/auth/me" -> me(user)
                path == "/device/register" -> {
                    deviceTokens.getOrPut(user.login) { ConcurrentHashMap.newKeySet() } += body["device_token"] as String
                    deviceSessions[body["device_token"] as String] = token!!
                    mapOf("message" to "ok")
                }
                path == "/device/unregister" -> { deviceTokens[user.login]?.remove(body["device_token"]); mapOf("message" to "ok") }
                path == "/mobile/schedules" && method == "GET" -> schedules(user, query["start_date"]!!, query["end_date"]!!)
                path == "/mobile/schedules" && method == "POST" -> createLesson(admin(user), body)
                seg.size == 3 && seg[1] == "schedules" && method == "GET" -> detail(lesson(seg[2]))
                seg.size == 3 && seg[1] == "schedules" && method == "PUT" -> updateLesson(ownerOrAdmin(user, lesson(seg[2])), lesson(seg[2]), body)
                seg.size == 3 && seg[1] == "schedules" && method == "DELETE" -> { admin(user); lessons.remove(lesson(seg[2])); mapOf("message" to "Удалено") }
                seg.size == 4 && seg[3] == "notifications" -> notifications(lesson(seg[2]))
                path == "/mobile/predmets/all" -> predmetMap(predmets)
                seg.size == 3 && seg[1] == "predmets" -> predmetMap(predmets.filter { it.id in tutor(seg[2]).predmets })
                path == "/mobile/search-clients" -> searchClients(query["q"] ?: "")
                path == "/mobile/tutors" -> tutors.map { mapOf("id" to it.id, "fio" to it.fio, "active" to it.active) }
                path == "/mobile/bulk" -> bulk(admin(user), body)
                seg.size == 3 && seg[1] == "work-days" && method == "DELETE" -> deleteWorkDay(admin(user), seg[2])
                path == "/mobile/lesson/respond" -> respond(user, body)
                path == "/mobile/booking/tutors" -> bookingTutors()
                seg.size == 4 && seg[1] == "booking" && seg[2] == "predmets" -> tutor(seg[3]).predmets.map { id ->
                    predmets.first { it.id == id }.let { mapOf("id" to it.id, "name" to it.name, "duration" to it.duration, "price" to it.price) } }
                path == "/mobile/booking/times" -> freeTimes(tutor(query["tutor_id"]!!), query["date"]!!, duration(query["predmet_id"]))
                path == "/mobile/booking" && method == "POST" -> book(user, body)
                else -> throw Refused(404, "Не найдено")
            }
            send(ex, 200, result)
        } catch (e: Refused) {
            send(ex, e.code, mapOf("message" to e.message))
        }
    }

    private fun send(ex: HttpExchange, code: Int, value: Any) {
        val bytes = gson.toJson(value).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun login(body: Map<String, Any?>): Any {
        val user = users.firstOrNull { it.login == body["login"] && it.password == body["password"] }
            ?: throw Refused(401, "Неверный логин или пароль")
        if (user.twoFactor) {
            val uuid = UUID.randomUUID().toString()
            val code = "%06d".format(Random.nextInt(1_000_000))
            pending2fa[uuid] = user to code
            lastCode = code
            println("StubBackend: second-factor code for ${user.login}: $code")
            return mapOf("requires_2fa" to true, "login_uuid" to uuid)
        }
        return issue(user)
    }

    private fun verify(body: Map<String, Any?>): Any {
        val (user, code) = pending2fa[body["login_uuid"]] ?: throw Refused(422, "Вход не найден, войдите заново")
        if (body["code"] != code) throw Refused(422, "Неверный код")
        pending2fa.remove(body["login_uuid"])
        return issue(user)
    }

    private fun issue(user: User): Any {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return mapOf("token" to token, "user_type" to user.type,
            "user" to mapOf("name" to user.name, "tyutor_id" to user.tutorId, "client_id" to user.clientId))
    }

    /** Ends the session; the devices registered in it get no more pushes. */
    private fun logout(user: User, token: String): Any {
        tokens.remove(token)
        deviceSessions.filterValues { it == token }.keys.forEach { deviceTokens[user.login]?.remove(it); deviceSessions.remove(it) }
        return mapOf("message" to "ok")
    }

    private fun me(user: User): Any {
        val m = mutableMapOf<String, Any>("name" to user.name, "user_type" to user.type,
            "tyutor_id" to user.tutorId, "client_id" to user.clientId)
        if (user.type == "parent") m["linked_client_name"] = client(user.clientId).let { "${it.surname} ${it.name}" }
        if (user.type == "student") users.firstOrNull { it.type == "parent" && it.clientId == user.clientId }?.let { m["linked_parent_name"] = it.name }
        return m
    }

    private fun admin(user: User): User = if (user.type == "admin") user else throw Refused(403, "Недостаточно прав")
    /** An admin, or the tutor of that lesson, may change it. */
    private fun ownerOrAdmin(user: User, l: Lesson): User =
        if (user.type == "tutor" && user.tutorId == l.tutorId) user else admin(user)
    private fun lesson(id: String) = lessons.firstOrNull { it.id.toString() == id } ?: throw Refused(404, "Занятие не найдено")
    private fun tutor(id: String) = tutors.firstOrNull { it.id.toString() == id } ?: throw Refused(404, "Тьютор не найден")
    private fun client(id: Int) = clients.first { it.id == id }
    private fun duration(predmetId: String?) = predmets.firstOrNull { it.id.toString() == predmetId }?.duration ?: 60
    private fun minutes(t: String) = t.substringBefore(":").toInt() * 60 + t.substringAfter(":").take(2).toInt()

    private fun lessonJson(l: Lesson): Map<String, Any?> {
        val c = client(l.clientId)
        return mapOf("id" to l.id, "lesson_date" to l.date, "start_time" to l.start, "duration_minutes" to l.duration,
            "predmet_id" to l.predmetId, "predmet_name" to (predmets.firstOrNull { it.id == l.predmetId }?.name ?: ""),
            "status" to l.status, "notes" to l.notes, "created_by_admin_fio" to l.createdBy, "updated_by_admin_fio" to l.updatedBy,
            "client" to mapOf("client_id" to c.id, "surname" to c.surname, "name" to c.name,
                "patronymic" to (c.secondName ?: ""), "phone" to c.phone))
    }

    private fun schedules(user: User, from: String, to: String): Any {
        val result = sortedMapOf<String, Any>()
        workDays.filter { it.date in from..to }.groupBy { it.date }.forEach { (date, days) ->
            val list = days.filter { user.type == "admin" || (user.type == "tutor" && it.tutorId == user.tutorId) ||
                    lessons.any { l -> l.date == date && l.tutorId == it.tutorId && l.clientId == user.clientId } }
                .map { wd ->
                    val own = lessons.filter { it.date == date && it.tutorId == wd.tutorId &&
                            (user.type == "admin" || user.type == "tutor" || it.clientId == user.clientId) }
                    mapOf("total_days" to 1, "total_hours" to (minutes(wd.end) - minutes(wd.start)) / 60.0,
                        "tyutor_id" to wd.tutorId, "tyutor_fio" to tutors.first { it.id == wd.tutorId }.fio, "avatar_url" to null,
                        "start_time" to wd.start, "end_time" to wd.end,
                        "day_by_name" to SimpleDateFormat("EEEE", Locale("ru")).format(day.parse(date)!!),
                        "schedules" to own.sortedBy { it.start }.map(::lessonJson), "pereruv" to wd.pereruv, "work_by_date_id" to wd.id)
                }
            if (list.isNotEmpty()) result[date] = mapOf("lesson_date" to date, "tutors" to list)
        }
        return result
    }

    private fun checkFree(tutorId: Int, date: String, start: String, duration: Int, except: Int?) {
        if (duration <= 0) throw Refused(422, "Некорректная длительность")
        val s = minutes(start)
        val clash = lessons.any { it.id != except && it.tutorId == tutorId && it.date == date && it.status != "cancelled" &&
                s < minutes(it.start) + it.duration && minutes(it.start) < s + duration }
        if (clash) throw Refused(409, "Это время уже занято")
    }

    private fun num(v: Any?): Int = when (v) { is Number -> v.toInt(); is String -> v.toInt(); else -> throw Refused(422, "Нет значения") }

    private fun createLesson(user: User, body: Map<String, Any?>): Any {
        val tutorId = num(body["tyutor_id"]); val date = body["lesson_date"] as String; val start = body["start_time"] as String
        val duration = num(body["duration_minutes"])
        if (workDays.none { it.tutorId == tutorId && it.date == date }) throw Refused(422, "У тьютора нет рабочего дня")
        checkFree(tutorId, date, start, duration, null)
        val clientId = body["client_id"]?.let(::num) ?: newClient(body)
        val l = Lesson(nextId++, tutorId, clientId, date, start, duration, num(body["predmet_id"]),
            body["status"] as? String ?: "waiting", body["notes"] as? String ?: "", user.name)
        lessons += l
        return lessonJson(l)
    }

    private fun newClient(body: Map<String, Any?>): Int {
        val surname = body["surname"] as? String; val name = body["name"] as? String; val phone = body["phone"] as? String
        if (surname.isNullOrBlank() || name.isNullOrBlank() || phone.isNullOrBlank()) throw Refused(422, "Укажите фамилию, имя и телефон")
        val c = Client(nextId++, surname, name, null, phone, null)
        clients += c
        return c.id
    }

    private fun detail(l: Lesson) = lessonJson(l) + mapOf("tyutor_id" to l.tutorId)

    private fun updateLesson(user: User, l: Lesson, body: Map<String, Any?>): Any {
        val date = body["lesson_date"] as? String ?: l.date
        val start = body["start_time"] as? String ?: l.start
        val duration = body["duration_minutes"]?.let(::num) ?: l.duration
        checkFree(l.tutorId, date, start, duration, l.id)
        l.date = date; l.start = start; l.duration = duration
        body["predmet_id"]?.let { l.predmetId = num(it) }
        (body["status"] as? String)?.let { l.status = it }
        (body["notes"] as? String)?.let { l.notes = it }
        l.updatedBy = user.name
        return lessonJson(l)
    }

    private fun notifications(l: Lesson): Any {
        val reminders = listOf(
            mapOf("label" to "Напоминание за сутки", "key" to "day_before", "sent" to true, "sent_at" to "${l.date} 09:00", "is_personal" to false),
            mapOf("label" to "Напоминание за час", "key" to "hour_before", "sent" to false, "sent_at" to null, "is_personal" to true))
        val confirm = l.response?.let { mapOf("status" to it, "changed_by" to "client", "changed_by_name" to (l.responseBy ?: ""), "changed_at" to l.date) }
        return mapOf("reminders" to reminders, "status_confirmation" to confirm)
    }

    private fun predmetMap(list: List<Predmet>): Any = list.groupBy { it.klass }.mapValues { (_, ps) ->
        ps.associate { it.name to mapOf("id" to it.id, "duration" to it.duration, "price" to it.price) } }

    private fun searchClients(q: String): Any {
        val needle = q.trim().lowercase()
        return clients.filter { c -> listOfNotNull(c.surname, c.name, c.secondName, c.phone).any { it.lowercase().contains(needle) } }
            .map { mapOf("id" to it.id, "surname" to it.surname, "name" to it.name, "second_name" to it.secondName,
                "phone" to it.phone, "class_number" to it.classNumber) }
    }

    private fun bulk(user: User, body: Map<String, Any?>): Any {
        val list = body["schedules"] as? List<*> ?: throw Refused(422, "Нет данных")
        list.forEach { raw ->
            val m = raw as Map<*, *>
            val tutor = tutor(num(m["tyutor_id"]).toString())
            if (tutor.active != "1") throw Refused(422, "Тьютор неактивен")
            val date = m["date"] as String
            if (workDays.any { it.tutorId == tutor.id && it.date == date }) throw Refused(409, "Рабочий день уже есть")
            gson.fromJson(m["pereruv"] as String, List::class.java)
            workDays += WorkDay(nextId++, tutor.id, date, m["start_time"] as String, m["end_time"] as String, m["pereruv"] as String)
        }
        return mapOf("message" to "Добавлено")
    }

    private fun deleteWorkDay(user: User, id: String): Any {
        val wd = workDays.firstOrNull { it.id.toString() == id } ?: throw Refused(404, "Рабочий день не найден")
        workDays.remove(wd)
        lessons.removeAll { it.tutorId == wd.tutorId && it.date == wd.date }
        return mapOf("message" to "Удалено")
    }

    private fun respond(user: User, body: Map<String, Any?>): Any {
        val l = lesson(num(body["lesson_id"]).toString())
        if (user.type != "admin" && l.clientId != user.clientId) throw Refused(403, "Это не ваше занятие")
        l.response = body["status"] as String
        l.responseBy = user.name
        if (l.response == "confirmed" && l.status == "waiting") l.status = "confirmed"
        return mapOf("message" to "Ответ сохранён")
    }

    private fun freeTimes(tutor: Tutor, date: String, duration: Int): List<String> {
        val wd = workDays.firstOrNull { it.tutorId == tutor.id && it.date == date } ?: return emptyList()
        val breaks = gson.fromJson<List<Map<String, String>>>(wd.pereruv, object : TypeToken<List<Map<String, String>>>() {}.type).map { minutes(it["start"]!!) to minutes(it["end"]!!) }
        val busy = lessons.filter { it.tutorId == tutor.id && it.date == date && it.status != "cancelled" }
            .map { minutes(it.start) to minutes(it.start) + it.duration } + breaks
        return (minutes(wd.start)..(minutes(wd.end) - duration) step 60)
            .filter { s -> busy.none { (b, e) -> s < e && b < s + duration } }
            .map { "%02d:%02d".format(it / 60, it % 60) }
    }

    private fun bookingTutors(): Any {
        val today = day.format(Date())
        val slots = tutors.associate { t ->
            t.id.toString() to workDays.filter { it.tutorId == t.id && it.date >= today }.sortedBy { it.date }
                .flatMap { wd -> freeTimes(t, wd.date, 60).map { "${wd.date} $it" } }.take(3)
        }
        return mapOf("tutors" to tutors.map { t -> mapOf("id" to t.id, "fio" to t.fio, "ava_filepath" to null, "active" to t.active,
            "predmets" to t.predmets.joinToString(", ") { id -> predmets.first { it.id == id }.name }) }, "slots" to slots)
    }

    private fun book(user: User, body: Map<String, Any?>): Any {
        val tutor = tutor(num(body["tyutor_id"]).toString())
        val predmet = predmets.firstOrNull { it.id == num(body["predmet_id"]) && it.id in tutor.predmets } ?: throw Refused(422, "Предмет не найден")
        val date = body["lesson_date"] as String; val start = body["start_time"] as String
        if (start !in freeTimes(tutor, date, predmet.duration)) throw Refused(409, "Это время уже занято")
        val clientId = if (user.clientId > 0) user.clientId else newClient(body)
        lessons += Lesson(nextId++, tutor.id, clientId, date, start, predmet.duration, predmet.id, "waiting",
            body["comment"] as? String ?: "", "Онлайн-запись")
        return mapOf("message" to "Вы записаны: $date в $start")
    }
}
