// Stand-in for the app's backend and its picture service (the real ones can't be had); the app's
// ApiClient talks to it at the address of the api_base_url setting.
// Plain JDK HttpServer + Gson. Every JSON answer is {"code", "message", "data"} with HTTP 200;
// state (SMS codes, tokens, feedback, picture-service keys) is kept in memory per instance.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

class BackendServer(port: Int = 18080, private val updateFile: File = File("stubs/backend/update.json")) {
    /** The port it listens on (the real one once started, also when constructed with 0). */
    var port: Int = port
        private set

    private class Reply(val code: Int, val message: String?, val data: Any?)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val smsCodes = ConcurrentHashMap<String, String>()           // phone -> code
    private val tokenOwners = ConcurrentHashMap<String, String>()        // token -> phone or device id
    private val accessKeys = ConcurrentHashMap<String, Pair<String, String>>() // appSource -> (id, secret)
    private val feedbackList = CopyOnWriteArrayList<Map<String, Any?>>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val agreements = linkedMapOf(
        "privacy" to (1 to "隐私政策"), "user" to (2 to "用户协议"),
        "sdk" to (7 to "第三方SDK列表"), "personal" to (8 to "个人信息收集清单"))

    // ---- for tests and testers ----
    fun lastSmsCode(phone: String): String? = smsCodes[phone]
    fun feedbacks(): List<Map<String, Any?>> = feedbackList.toList()
    /** Who a token was issued to (a phone for login tokens, a device id for device tokens), or null. */
    fun tokenOwner(token: String): String? = tokenOwners[token]
    /** The picture-service key pair issued for [appSource], or null if none yet. */
    fun accessKeysFor(appSource: String): Pair<String, String>? = accessKeys[appSource]

    /** Publishes a version: writes the update file that /api/config reads on every request. */
    @Synchronized
    fun publish(versionId: String, versionBody: String, downloadUrl: String, mustUpdate: String) {
        val json = gson.toJson(linkedMapOf("versionId" to versionId, "versionBody" to versionBody,
            "downloadUrl" to downloadUrl, "mustUpdate" to mustUpdate))
        val target = updateFile.absoluteFile
        target.parentFile?.mkdirs()
        val tmp = File(target.parentFile, target.name + ".tmp")
        tmp.writeText(json, Charsets.UTF_8)
        Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }

    fun start(): BackendServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-http").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s; executor = pool; port = s.address.port
        return this
    }

    fun stop() {
        server?.stop(0); executor?.shutdownNow()
        server = null; executor = null
    }

    // ---- routing ----
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path.startsWith("/h5/")) return servePage(ex, path.removePrefix("/h5/"))
        val reply = try {
            val q = query(ex)
            when ("${ex.requestMethod} $path") {
                "POST /api/sms/send" -> sendSms(q["phone"])
                "POST /api/login" -> login(q["phone"], q["code"])
                "POST /api/feedback" -> feedback(body(ex))
                "POST /api/token" -> token(ex.requestHeaders.getFirst("deviceId"), body(ex))
                "GET /api/agreements" -> agreementList(ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
                "POST /api/config" -> config(body(ex))
                "GET /api/keys" -> keys(q["appSource"])
                "POST /api/picture/comic" -> comic(ex.requestHeaders.getFirst("X-Access-Key"),
                    ex.requestHeaders.getFirst("X-Secret-Key"), body(ex))
                else -> Reply(404, "接口不存在: ${ex.requestMethod} $path", null)
            }
        } catch (e: Exception) {   // a body that is not a JSON object is the caller's fault; anything else ours
            if (e is com.google.gson.JsonParseException || e is IllegalStateException) Reply(400, "请求格式错误", null)
            else Reply(500, "服务器错误: ${e.message}", null)
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply))
    }

    private fun sendSms(phone: String?): Reply {
        if (phone == null || !Regex("^1[3-9]\\d{9}$").matches(phone)) return Reply(400, "手机号格式错误", null)
        val code = (random.nextInt(900_000) + 100_000).toString()
        smsCodes[phone] = code
        // No SMS is sent here: the code only shows on this console and through lastSmsCode, while
        // a real sending service delivers it to the phone as a text message.
        println("[backend] SMS code for $phone: $code")
        return Reply(200, "验证码已发送", null)
    }

    private fun login(phone: String?, code: String?): Reply {
        val kept = phone?.let { smsCodes[it] }
        if (phone == null || kept == null) return Reply(400, "请先获取验证码", null)
        if (code != kept || !smsCodes.remove(phone, kept)) return Reply(400, "验证码错误", null)
        return Reply(200, "登录成功", mapOf("token" to newToken(phone)))
    }

    private fun feedback(b: JsonObject): Reply {
        val content = b.str("content")
        if (content.isNullOrBlank()) return Reply(400, "反馈内容不能为空", null)
        feedbackList += linkedMapOf("appSource" to b.str("appSource"), "appVersion" to b.str("appVersion"),
            "deviceId" to b.str("deviceId"), "content" to content,
            "contactInformation" to b.str("contactInformation"),
            "feedbackType" to runCatching { b.get("feedbackType")?.asInt }.getOrNull())
        return Reply(200, "ok", "提交成功，感谢您的反馈")
    }

    private fun token(deviceId: String?, b: JsonObject): Reply {
        if (deviceId.isNullOrBlank()) return Reply(400, "缺少设备号", null)
        val old = b.str("token")
        if (old != null && tokenOwners.replace(old, deviceId) != null) return Reply(200, "ok", mapOf("token" to old))
        return Reply(200, "ok", mapOf("token" to newToken(deviceId)))
    }

    private fun agreementList(host: String) = Reply(200, "ok",
        agreements.map { (name, v) -> mapOf("protocolType" to v.first, "protocolUrl" to "http://$host/h5/$name.html") })

    private fun servePage(ex: HttpExchange, file: String) {
        val title = agreements[file.removeSuffix(".html")]?.second
        if (title == null || !file.endsWith(".html")) return send(ex, 404, "text/plain; charset=utf-8", "Not Found")
        // Each page is built from its title alone, with one fixed sentence, instead of the full
        // agreement text that a real agreement page carries.
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<title>$title</title></head><body><h1>$title</h1><p>这是本应用的《$title》，请您仔细阅读。</p></body></html>")
    }

    private fun config(b: JsonObject): Reply {
        val key = b.str("configKey")
        val text = updateFile.takeIf { it.isFile }?.let { runCatching { it.readText(Charsets.UTF_8) }.getOrNull() }
            ?: return Reply(200, "ok", mapOf("configKey" to key, "configValue" to "", "status" to 0))
        val value = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            ?: return Reply(500, "更新文件格式错误", null)
        return Reply(200, "ok", mapOf("configKey" to key, "configValue" to gson.toJson(value), "status" to 1))
    }

    private fun keys(appSource: String?): Reply {
        if (appSource.isNullOrBlank()) return Reply(400, "缺少appSource", null)
        val pair = accessKeys.computeIfAbsent(appSource) { "AK" + hex(8) to hex(16) }
        return Reply(200, "ok", mapOf("accessKeyId" to pair.first, "secret" to pair.second))
    }

    private fun comic(accessKey: String?, secret: String?, b: JsonObject): Reply {
        if (accessKey == null || secret == null || (accessKey to secret) !in accessKeys.values)
            return Reply(401, "密钥无效", null)
        System.setProperty("java.awt.headless", "true")
        val image = b.str("image")?.substringAfter("base64,")?.let { s ->
            runCatching { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(s))) }.getOrNull()
        } ?: return Reply(400, "图片无法识别", null)
        val out = ByteArrayOutputStream()
        ImageIO.write(comicOf(image), "png", out)
        return Reply(200, "ok", mapOf("image" to Base64.getEncoder().encodeToString(out.toByteArray())))
    }

    /** Posterizes each channel to 4 levels and draws black where the luminance changes sharply. */
    private fun comicOf(original: BufferedImage): BufferedImage {
        val scale = minOf(1.0, 1024.0 / max(original.width, original.height))
        val w = max(1, (original.width * scale).roundToInt())
        val h = max(1, (original.height * scale).roundToInt())
        val src = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        src.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(original, 0, 0, w, h, null); dispose()
        }
        val px = src.getRGB(0, 0, w, h, null, 0, w)
        val lum = IntArray(px.size) { val p = px[it]
            ((p shr 16 and 255) * 299 + (p shr 8 and 255) * 587 + (p and 255) * 114) / 1000 }
        fun l(x: Int, y: Int) = lum[y.coerceIn(0, h - 1) * w + x.coerceIn(0, w - 1)]
        fun q(v: Int) = (v / 64) * 85
        val out = IntArray(px.size)
        for (y in 0 until h) for (x in 0 until w) {
            val p = px[y * w + x]
            val alpha = p and 0xFF000000.toInt()
            val edge = abs(l(x + 1, y) - l(x - 1, y)) + abs(l(x, y + 1) - l(x, y - 1)) > 60
            out[y * w + x] = if (edge) alpha
                else alpha or (q(p shr 16 and 255) shl 16) or (q(p shr 8 and 255) shl 8) or q(p and 255)
        }
        src.setRGB(0, 0, w, h, out, 0, w)
        return src
    }

    // ---- helpers ----
    private fun newToken(owner: String): String =
        UUID.randomUUID().toString().replace("-", "").also { tokenOwners[it] = owner }

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&")
        .filter { it.isNotEmpty() }.associate { part ->
            val (k, v) = (part.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }

    private fun body(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    private fun JsonObject.str(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun send(ex: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 18080
    val file = File(args.getOrNull(1) ?: "stubs/backend/update.json")
    val server = BackendServer(port, file).start()
    println("[backend] listening on http://127.0.0.1:${server.port}/ (update file: ${file.absolutePath})")
}
