/*
 * Test helpers. clientTest runs the server module on Ktor's test host and joins a client on a
 * fresh Views stage. otherPlayer opens a raw websocket as a second player, and post sends it
 * messages. skipTo reads that socket until a message of the wanted type arrives, and eventually
 * polls a condition. Both of these give up after 5 seconds.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.view.Container
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.View
import com.soywiz.korge.view.Views
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.server.testing.ApplicationTestBuilder
import io.ktor.server.testing.testApplication
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import io.ktor.websocket.send
import java.io.File
import kotlinx.coroutines.cancel
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import uk.co.ixrerix.gamescupboard.server.module
import unnamed.Message
import unnamed.Packet
import unnamed.json

/**
 * Runs [test] with the real server on Ktor's test host and a client on a stand-in stage, joined
 * through [path].
 */
fun clientTest(path: String, test: suspend ApplicationTestBuilder.(GamesCupboardClient) -> Unit) = testApplication {
    application { module() }
    // Views bound to the test's coroutine context, so its jobs run inside the test.
    val views = Views(coroutineContext)
    // A temporary storage file, deleted on exit, so stored settings do not carry over between
    // runs.
    views.storageFile = File.createTempFile("storage", ".properties").apply { deleteOnExit() }
    try {
        // start returns a nullable client; the !! fails the test if joining produced none.
        test(start(views.stage, path, createClient { install(WebSockets) })!!)
    } finally {
        // Cancelled even on failure, so leftover view coroutines cannot keep the test host
        // running.
        views.coroutineContext.cancel()
    }
}

suspend fun ApplicationTestBuilder.otherPlayer(path: String): DefaultClientWebSocketSession =
    createClient { install(WebSockets) }.webSocketSession(path)

suspend fun DefaultClientWebSocketSession.post(message: Message) = send(message.toJsonPacket())

suspend inline fun <reified T : Message> DefaultClientWebSocketSession.skipTo(): T = withTimeout(5000) {
    var m: Message
    // Packets of other types are decoded and dropped. A frame that is not a text frame throws on
    // the cast.
    do m = json.decodeFromString(Packet.serializer(), (incoming.receive() as Frame.Text).readText()).message while (m !is T)
    m as T
}

/**
 * Waits until [condition] holds, as messages arrive.
 */
suspend fun eventually(condition: () -> Boolean) = withTimeout(5000) {
    // Checks every 10 ms and throws a timeout once 5000 ms have passed.
    while (!condition()) delay(10)
}

/**
 * Every Text anywhere below the view, in tree order.
 */
fun View.texts(): List<Text> = descendants().filterIsInstance<Text>()

fun Container.textStrings() = texts().map { it.text }
