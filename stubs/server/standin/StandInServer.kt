// Stand-in server: one small working server in place of every server the app talks to (the
// wallpaper API of PictureApi, the app server of CommonRepo/UserRepo/PayRepo/DeviceRepo, the ad and
// switch server of MaoApi, the report server and the discount websocket /fzpush/{a}/{b}/{userId}).
// It answers from data.json beside it (categories, items, products, switches, ad positions,
// configs, pops, the discount) and keeps users, collections, used lists, uploads and orders in
// memory. Orders stay unpaid unless a test calls markPaid (or payNextOrder). Built on OkHttp's MockWebServer.
// In tests: StandInServer.start() (sets fz.server); as a program: see README.
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CountDownLatch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StandInServer {

    private class User(val id: Int, val userType: Int) {
        val collects = LinkedHashSet<String>()
        val used = LinkedHashSet<String>()
        val works = ArrayList<JsonObject>()
        val members = JsonArray()
    }

    private class Order(val id: String, val user: User, val productId: Int, val payType: String) {
        var paid = false
    }

    private val server = MockWebServer()
    private val data = JsonParser.parseString(resource("/data.json").toString(Charsets.UTF_8)).asJsonObject
    private val items = data.getAsJsonArray("items").map { it.asJsonObject }
    private val users = HashMap<String, User>()       // token -> user
    private val guests = HashMap<String, User>()      // unionId -> guest
    private val wechatUsers = HashMap<String, User>() // code -> user
    private val phoneUsers = HashMap<String, User>()  // phone number -> user
    private val orders = LinkedHashMap<String, Order>()
    private val uploads = HashMap<String, ByteArray>()
    /** Paths (e.g. "newWallper/getNewWallPapersByPage", "files/placeholder.mp4") that answer a server error while listed. */
    val failing: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    /** What the discount websocket pushes on connect (data.json's discount; a test may change it). */
    var discount: JsonObject = data.getAsJsonObject("discount").deepCopy()

    /** Every report received (use, view, ad, pay, device, report server), newest last. */
    val reports = ArrayList<String>()
    lateinit var url: String
        private set

    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        url = "http://127.0.0.1:${server.port}"
        return url
    }

    fun shutdown() = server.shutdown()

    /** The base config values (data.json's baseConfigs, "name|key" -> value); a test may change them. */
    val baseConfigs: JsonObject get() = data.getAsJsonObject("baseConfigs")

    private var payNext = false

    /** The id of the newest order, if any. */
    @Synchronized
    fun lastOrderId(): String? = orders.keys.lastOrNull()

    /** A test's own call: the next order is paid as soon as it is made (as if its payer paid at once). */
    @Synchronized
    fun payNextOrder() {
        payNext = true
    }

    /** The only way an order becomes paid: a test says so. */
    @Synchronized
    fun markPaid(orderId: String) {
        val order = orders[orderId] ?: throw IllegalArgumentException("no order $orderId")
        order.paid = true
        val product = data.getAsJsonArray("products").map { it.asJsonObject }
            .firstOrNull { it["productId"].asInt == order.productId } ?: return
        order.user.members.add(JsonObject().apply {
            addProperty("privilegeSubType", product["memberType"].asInt)
            addProperty("isEffective", true)
            addProperty("isUsed", true)
            addProperty("endTime", (System.currentTimeMillis() + 365L * 24 * 3600 * 1000).toString())
            addProperty("tryoutTime", product["tryoutTime"]?.asInt ?: 0)
        })
    }

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.path.substringBefore('?').trimStart('/')
        if (path.startsWith("fzpush/") && path.split('/').size == 4) return discountSocket(path)
        if (path.startsWith("files/")) return if (path in failing) MockResponse().setResponseCode(500) else file(path)
        if (path in failing) return json(error(500, "server error"))
        val bytes = request.body.readByteArray()
        val body = String(bytes, Charsets.UTF_8)
        val user = users[request.getHeader("token") ?: ""]
        if (path == "userUpload/uplaodPaper") return json(upload(request, bytes, user))
        if (path.startsWith("newWallper/getWallpapaerInfoByProductId/")) {
            val item = items.firstOrNull { it["productId"].asString == path.substringAfterLast('/') }
                ?: return json(error(2, "no such product"))
            return json(ok(decorate(item, user)))
        }
        val p = if (body.startsWith("{")) JsonParser.parseString(body).asJsonObject else form(body)
        val result: JsonObject = when (path) {
            "newWallper/getNewCatesBysource" -> ok(JsonArray().also { a ->
                data.getAsJsonArray("categories").filter { it.asJsonObject["wallType"].asString == p.s("wallType") }.forEach { a.add(it) }
            })
            "newWallper/getNewWallPapersByPage", "newWallper/v2/getNewWallPapersByPage" -> sourceList(p, user)
            "newWallper/searchNewWallPapersByPage" -> {
                val words = p.s("searchWords").trim().lowercase()
                val found = if (words.isEmpty()) emptyList() else items.filter { item ->
                    listOf("title", "keywords").any { item[it]?.asString?.lowercase()?.contains(words) == true }
                }
                page(found, p, user)
            }
            "newWallper/getWallpapersByIds" -> page(p.s("ids").split(',').mapNotNull { id -> items.firstOrNull { it["id"].asString == id.trim() } }, p, user)
            "newWallper/wallCollectExport" -> collect(p, user)
            "newWallper/wallUseExport" -> {
                val item = item(p.s("wallId")) ?: return json(error(2, "no such wallpaper"))
                item.addProperty("useNum", item["useNum"].asInt + 1)
                user?.used?.apply { remove(p.s("wallId")); add(p.s("wallId")) }
                reports.add("use ${p.s("wallId")}")
                ok(null)
            }
            "newWallper/wallExportNew", "newWallper/wallExport" -> {
                val id = if (p.has("allWallpaperId")) p.s("allWallpaperId") else p.s("dataId")
                item(id)?.let { it.addProperty("checkNum", (it["checkNum"]?.asInt ?: 0) + 1) }
                reports.add("view $id")
                ok(null)
            }
            "user/getCollectsByPage" -> if (user == null) tokenError() else
                page(user.collects.reversed().mapNotNull { item(it) }.filter { it["wallType"].asString == p.s("wallType") }, p, user)
            "user/getUseByPage" -> if (user == null) tokenError() else
                page(user.used.reversed().mapNotNull { item(it) }.filter { it["wallType"].asString == p.s("wallType") }, p, user)
            "user/getUserBuyByPage" -> if (user == null) tokenError() else page(bought(user), p, user)
            "userUpload/getMyWorks" -> if (user == null) tokenError() else page(user.works.reversed(), p, user)
            "user/login" -> login(p, request.getHeader("unionId") ?: "")
            "user/getUserInfo" -> if (user == null) tokenError() else ok(JsonObject().apply {
                addProperty("id", user.id)
                addProperty("userType", user.userType)
                add("userPrivileges", JsonObject().apply { add("members", user.members) })
            })
            "user/logout" -> if (user == null) tokenError() else {
                users.remove(request.getHeader("token"))
                ok(null)
            }
            "common/getDrainageConfigs" -> ok(JsonArray().also { a ->
                data.getAsJsonArray("pops").filter { it.asJsonObject["type"].asString == p.s("type") }.forEach { a.add(it) }
            })
            "common/getCommonConfigs" -> ok(data.getAsJsonObject("configs")["${p.s("configType")}|${p.s("configSubType")}"] ?: JsonArray())
            "pay/getProducts" -> code(0, data.getAsJsonArray("products"))
            "pay/createOrder" -> createOrder(p, user)
            "pay/getOrderStatus" -> orders[p.s("orderId")]?.let { order ->
                code(0, JsonObject().apply { addProperty("status", order.paid) })
            } ?: code(404, null)
            "pay/reportPayStatus" -> orders[p.s("orderId")]?.let {
                reports.add("pay ${it.id} ${p.s("payType")} not paid")
                code(0, null)
            } ?: code(404, null)
            "device/getUid" -> {
                val key = listOf("oaid", "androidId", "imei").map { p.s(it) }.firstOrNull { it.isNotEmpty() }
                if (key == null) code(1, null) else code(0, JsonObject().apply {
                    addProperty("unionId", UUID.nameUUIDFromBytes(key.toByteArray()).toString().replace("-", ""))
                })
            }
            "device/reportDeviceInfo" -> if (request.getHeader("unionId").isNullOrEmpty()) code(1, null) else {
                reports.add("device ${request.getHeader("unionId")} $body")
                code(0, null)
            }
            "mao/getAdsSwitch" -> {
                val ad = data.getAsJsonObject("ads")[p.s("adsCode")]?.asJsonObject
                JsonObject().apply {
                    addProperty("status", if (ad == null) 404 else 200)
                    if (ad != null) add("detail", ad.deepCopy().apply {
                        addProperty("adsCode", p.s("adsCode"))
                        add("commonSwitch", JsonArray().apply { add(JsonObject().apply { add("appId", ad["appId"]) }) })
                    })
                }
            }
            "mao/getCommonSwitch" -> JsonObject().apply {
                add("apkList", JsonArray().also { a ->
                    p.s("names").split('|').filter { it.isNotEmpty() }.forEach { name ->
                        a.add(JsonObject().apply {
                            addProperty("name", name)
                            addProperty("status", data.getAsJsonObject("switches")[name]?.asInt ?: 0)
                        })
                    }
                })
            }
            "mao/getBaseConfigValue" -> JsonObject().apply {
                add("apkList", JsonArray().also { a ->
                    data.getAsJsonObject("baseConfigs")["${p.s("name")}|${p.s("key")}"]?.let { v ->
                        a.add(JsonObject().apply { add("configValue", v) })
                    }
                })
            }
            "mao/reportAd" -> {
                reports.add("ad ${p.s("adsCode")} ${if (p.s("type") == "1") "click" else "show"}")
                JsonObject().apply { addProperty("status", 200) }
            }
            else -> {
                if (!path.startsWith("report/")) return MockResponse().setResponseCode(404)
                reports.add("report $path $body")
                code(0, null)
            }
        }
        return json(result)
    }

    private fun sourceList(p: JsonObject, user: User?): JsonObject {
        val list = items.filter { it["wallType"].asString == p.s("wallType") && (p.s("cateId").isEmpty() || it["cateId"].asString == p.s("cateId")) }
        val sorted = when (p.s("sortType")) {
            "1" -> list.sortedByDescending { it["useNum"].asInt }  // 最热
            "2" -> list.sortedByDescending { it["created"].asInt } // 最新
            "3" -> list.sortedBy { it["sort"].asInt }              // 定制
            else -> return error(1, "sortType must be 1, 2 or 3")
        }
        return page(sorted, p, user)
    }

    private fun collect(p: JsonObject, user: User?): JsonObject {
        if (user == null) return tokenError()
        val item = item(p.s("wallId")) ?: return error(2, "no such wallpaper")
        val collect = p["isCollect"].asBoolean
        val changed = if (collect) user.collects.add(p.s("wallId")) else user.collects.remove(p.s("wallId"))
        if (changed) item.addProperty("collectNum", (item["collectNum"]?.asInt ?: 0) + if (collect) 1 else -1)
        return ok(null)
    }

    private fun bought(user: User): List<JsonObject> =
        orders.values.filter { it.user == user && it.paid }.mapNotNull { o -> items.firstOrNull { it["productId"].asInt == o.productId } }.distinct()

    private fun login(p: JsonObject, unionId: String): JsonObject {
        val user = when (p.s("vipType")) {
            "0" -> if (unionId.isEmpty()) return error(1, "no unionId") else guests.getOrPut(unionId) { User(nextUserId(), 0) }
            "1" -> if (!p.s("uId").matches(Regex("1\\d{10}")) || p.s("shareUserId").isEmpty()) return error(1, "phone number and code needed")
                else phoneUsers.getOrPut(p.s("uId")) { User(nextUserId(), 2) }
            "2" -> if (p.s("shareUserId").isEmpty()) return error(1, "no wechat code") else wechatUsers.getOrPut(p.s("shareUserId")) { User(nextUserId(), 1) }
            else -> return error(1, "unknown vipType")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        users[token] = user
        return ok(com.google.gson.JsonPrimitive(token))
    }

    private fun createOrder(p: JsonObject, user: User?): JsonObject {
        if (user == null) return code(401, null)
        val productId = p.s("productId").toIntOrNull() ?: 0
        val known = data.getAsJsonArray("products").any { it.asJsonObject["productId"].asInt == productId } ||
            items.any { it["productId"].asInt == productId }
        if (!known) return code(2, null)
        val payType = p.s("payType")
        if (payType != "WECHAT" && payType != "ALIPAY") return code(3, null)
        val order = Order("O" + (orders.size + 1000), user, productId, payType)
        orders[order.id] = order
        if (payNext) {
            payNext = false
            markPaid(order.id)
        }
        // Neither payment body is a real payment request. WeChat Pay's app payment needs a prepay
        // id that WeChat Pay issued and a signature computed over these fields. Alipay's app
        // payment expects an order string signed with the merchant's key. Here the prepay id is
        // built from the order id and sign is a fixed text in both bodies, so a real payment could
        // not be made from them.
        val body = if (payType == "WECHAT") JsonObject().apply {
            addProperty("appid", "wx0000000000000000"); addProperty("partnerid", "1000000000")
            addProperty("prepayid", "prepay_${order.id}"); addProperty("noncestr", order.id)
            addProperty("timestamp", (System.currentTimeMillis() / 1000).toString())
            addProperty("package", "Sign=WXPay"); addProperty("sign", "stand-in")
        }.toString() else "app_id=2000000000&out_trade_no=${order.id}&product_id=$productId&sign=stand-in"
        return code(0, JsonObject().apply { addProperty("orderId", order.id); addProperty("body", body) })
    }

    private fun upload(request: RecordedRequest, bytes: ByteArray, user: User?): JsonObject {
        if (user == null) return tokenError()
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "") ?: ""
        val parts = HashMap<String, Pair<String?, ByteArray>>()
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        val raw = String(bytes, Charsets.ISO_8859_1)
        for (part in raw.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            parts[name] = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to content.toByteArray(Charsets.ISO_8859_1)
        }
        val file = parts["file"]
        if (file == null || file.second.isEmpty()) return error(3, "no file")
        val text = { n: String -> parts[n]?.second?.toString(Charsets.UTF_8) ?: "" }
        val id = "w${uploads.size + 1}"
        val path = "files/upload/$id/${file.first ?: "file"}"
        uploads[path] = file.second
        val wallType = text("wallType").toIntOrNull() ?: 1
        user.works.add(JsonObject().apply {
            addProperty("id", id)
            addProperty("wallType", wallType)
            addProperty("cateId", text("categoryId"))
            addProperty("title", URLDecoder.decode(text("description"), "UTF-8"))
            addProperty("thumbUrl", "/$path"); addProperty("detailUrl", "/$path"); addProperty("oriImage", "/$path")
            if (wallType == 2) { addProperty("videoUrl", "/$path"); addProperty("thumbVideoUrl", "/$path") } // an uploaded video plays itself
            addProperty("useNum", 0)
            addProperty("userId", user.id)
        })
        return ok(null)
    }

    private fun discountSocket(path: String): MockResponse = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            val d = discount.deepCopy()
            d.addProperty("expireTime", System.currentTimeMillis() + d["validMinutes"].asLong * 60_000)
            d.remove("validMinutes")
            webSocket.send(d.toString())
            synchronized(this@StandInServer) { reports.add("discount $path") }
        }
    })

    private fun file(path: String): MockResponse {
        val bytes = uploads[path] ?: runCatching { resource("/$path") }.getOrNull() ?: return MockResponse().setResponseCode(404)
        val type = when (path.substringAfterLast('.')) { "png" -> "image/png"; "mp4" -> "video/mp4"; "apk" -> "application/vnd.android.package-archive"; else -> "application/octet-stream" }
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
    }

    private fun page(list: List<JsonObject>, p: JsonObject, user: User?): JsonObject {
        val page = p.s("currentPage").toIntOrNull() ?: 0
        val size = p.s("pageSize").toIntOrNull() ?: 0
        if (page < 1 || size < 1) return error(1, "currentPage and pageSize must be 1 or more")
        val from = (page - 1) * size
        val slice = if (from >= list.size) emptyList() else list.subList(from, minOf(list.size, from + size))
        return ok(JsonArray().also { a -> slice.forEach { a.add(decorate(it, user)) } }).apply {
            addProperty("totalPages", (list.size + size - 1) / size)
            addProperty("totalSize", list.size)
        }
    }

    /** An item as one user sees it: collected or not, bought or not, with its media files. */
    private fun decorate(item: JsonObject, user: User?): JsonObject = item.deepCopy().apply {
        val id = item["id"].asString
        addProperty("isCollect", user?.collects?.contains(id) == true)
        addProperty("haveBuyWall", user != null && bought(user).any { it["id"].asString == id })
        addProperty("category", data.getAsJsonArray("categories").map { it.asJsonObject }
            .firstOrNull { it["id"].asString == item["cateId"].asString }?.get("category")?.asString ?: "")
        for (f in listOf("thumbUrl", "detailUrl", "oriImage", "picBigUrl", "coverUrl")) if (!has(f)) addProperty(f, "/files/placeholder.png")
        if (item["wallType"].asInt in listOf(2, 3) && !has("videoUrl")) {
            addProperty("videoUrl", "/files/placeholder.mp4"); addProperty("thumbVideoUrl", "/files/placeholder.mp4")
        }
        remove("created"); remove("sort")
    }

    private fun item(id: String) = items.firstOrNull { it["id"].asString == id }

    private fun nextUserId() = 10000 + guests.size + wechatUsers.size + phoneUsers.size + 1

    private fun ok(result: JsonElement?) = JsonObject().apply { addProperty("errorCode", 0); add("result", result) }

    private fun error(code: Int, msg: String) = JsonObject().apply { addProperty("errorCode", code); addProperty("errorMsg", msg) }

    private fun tokenError() = error(401, "token invalid")

    private fun code(code: Int, data: JsonElement?) = JsonObject().apply {
        addProperty("code", code); addProperty("message", if (code == 0) "ok" else "error $code"); add("data", data)
    }

    /** Paths under /files/ in answers become full URLs of this server. */
    private fun json(o: JsonObject) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(Gson().toJson(o).replace("\"/files/", "\"$url/files/"))

    private fun form(body: String) = JsonObject().apply {
        body.split('&').filter { it.contains('=') }.forEach {
            addProperty(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('='), "UTF-8"))
        }
    }

    private fun JsonObject.s(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

    companion object {
        private fun resource(name: String): ByteArray =
            StandInServer::class.java.getResourceAsStream(name)?.use { it.readBytes() } ?: throw IllegalStateException("missing $name")

        /** Starts a server on a free port of 127.0.0.1 and points the app at it (fz.server). */
        @JvmStatic
        fun start(): StandInServer = StandInServer().also {
            it.start()
            System.setProperty("fz.server", it.url)
        }

        /** As a program: port from the first argument or -Dstandin.port (default 8080); runs until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer()
            println("stand-in server: " + server.start(args.firstOrNull()?.toInt() ?: Integer.getInteger("standin.port", 8080)))
            CountDownLatch(1).await()
        }
    }
}
