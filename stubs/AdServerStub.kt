/*
 * Stand-in for the ad network's ad server, for tests only: it answers every ad request on a free
 * loopback port with a new unique id and, base64-encoded, a small HTML page that names the
 * request's query.
 */
package adserver

import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID

/**
 * The stand-in ad server; endpoint is the address that AdUnitLoader takes.
 */
class AdServerStub : AutoCloseable {
    private val server =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val endpoint = "http://${server.address.address.hostAddress}:${server.address.port}/ad"

    init {
        server.createContext("/ad") { exchange ->
            val html = "<html><body>Ad for ${exchange.requestURI.query}</body></html>"
            val markup = Base64.getEncoder().encodeToString(html.toByteArray())
            val body = """{"id": "${UUID.randomUUID()}", "markup": "$markup"}""".toByteArray()
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() {
        server.stop(0)
    }
}
