// Stand-in for the app's backend and image host, written for tests and runs. It is not the real
// server. One HTTP server on 127.0.0.1 serves the JSON API under /api/ (POST /api/<path>) and the
// image host at the root (POST / stores a blob, GET /<id> returns it).
package com.welneno.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer private constructor(private val store: StubStore, port: Int) {

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The port actually bound (a free one when 0 was asked for). */
    val port: Int get() = server.address.port

    /** The app's base URL setting for this server. */
    val apiUrl: String get() = "http://127.0.0.1:$port/api/"

    /** The app's image host setting for this server. */
    val imageHost: String get() = "http://127.0.0.1:$port"

    /**
     * API paths (and "/", the image host's upload) whose next request is answered 503, as a
     * backend that is briefly down would.
     */
    val failing: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** The OTP last sent to this number, as the member reads it from the SMS. */
    fun otp(countryCode: String, number: String): Int? = store.otp(countryCode, number)

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, errors(e.toString()))
            } finally {
                exchange.close()
            }
        }
        server.executor = executor
        server.start()
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val body = exchange.requestBody.readBytes()
        if (path.startsWith("/api/")) {
            if (method != "POST") return reply(exchange, 405, errors("Use POST"))
            val request = try {
                if (body.isEmpty()) JsonObject() else gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
            } catch (e: Exception) {
                return reply(exchange, 400, errors("Malformed JSON"))
            }
            val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
            val api = path.removePrefix("/api/").trimEnd('/')
            if (failing.remove(api)) return reply(exchange, 503, errors("Service unavailable"))
            try {
                reply(exchange, 200, gson.toJson(store.api(api, request, host)))
            } catch (e: ApiError) {
                reply(exchange, e.code, errors(e.message ?: ""))
            }
        } else if (path == "/" && method == "POST") {
            if (failing.remove("/")) return reply(exchange, 503, errors("Service unavailable"))
            val type = exchange.requestHeaders.getFirst("x-ambry-content-type")
                ?: exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
            val id = store.storeImage(type, body)
            exchange.responseHeaders.add("Location", "/$id")
            exchange.sendResponseHeaders(201, -1)
        } else if (method == "GET") {
            val image = store.image(path.removePrefix("/")) ?: return reply(exchange, 404, errors("No blob $path"))
            exchange.responseHeaders.add("Content-Type", image.first)
            exchange.sendResponseHeaders(200, image.second.size.toLong())
            exchange.responseBody.write(image.second)
        } else {
            reply(exchange, 405, errors("Method not allowed"))
        }
    }

    private fun errors(message: String): String =
        gson.toJson(JsonObject().apply { add("errors", gson.toJsonTree(listOf(message))) })

    private fun reply(exchange: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Starts a server on 127.0.0.1:[port] (0 = a free port), seeded from stubs/seed.json. */
        @JvmStatic
        fun start(port: Int): StubServer {
            val seedFile = File("stubs/seed.json").absoluteFile
            val seed = GsonBuilder().create().fromJson(seedFile.readText(), JsonObject::class.java)
            return StubServer(StubStore(seed, seedFile.parentFile), port)
        }

        /** Runs the server until the process ends; the port is args[0] (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8080)
            println("Stub backend: API ${server.apiUrl}, image host ${server.imageHost}")
        }
    }
}
