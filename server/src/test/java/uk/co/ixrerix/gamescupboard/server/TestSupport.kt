/*
 * Test helpers for server tests. A websocket session records frames sent to it instead of sending
 * them anywhere. gameWith builds a Game and seats one ConnectedPlayer named "P" plus its id for
 * each id given.
 */
package uk.co.ixrerix.gamescupboard.server

import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketExtension
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.readText
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.Channel
import uk.co.ixrerix.gamescupboard.common.Player
import unnamed.Message
import unnamed.Packet
import unnamed.json

/**
 * A websocket session that keeps what is sent to it.
 */
class RecordingSession : WebSocketSession {
    /**
     * An unlimited buffer means the server's sends never wait for a reader.
     */
    override val outgoing = Channel<Frame>(Channel.UNLIMITED)
    override val incoming = Channel<Frame>()
    override val extensions = listOf<WebSocketExtension<*>>()
    override var masking = false
    override var maxFrameSize = Long.MAX_VALUE
    override val coroutineContext = EmptyCoroutineContext
    override suspend fun flush() {}
    @Deprecated("Use cancel() instead.")
    override fun terminate() {}

    /**
     * tryReceive removes each buffered frame, so every call, and every call to messages, returns
     * only the frames sent since the last read.
     */
    fun frames(): List<Frame> = generateSequence { outgoing.tryReceive().getOrNull() }.toList()

    fun messages(): List<Message> = frames().filterIsInstance<Frame.Text>()
        .map { json.decodeFromString(Packet.serializer(), it.readText()).message }
}

/**
 * A new game of [variation] of [type], with a connected player in each of [ids].
 */
fun gameWith(type: GameType, variation: GameVariation, vararg ids: Int, seats: Int = variation.maxPlayers): List<ConnectedPlayer> {
    val game = Game(type, variation, variation.label, seats)
    return ids.map { id ->
        game.generatePlayerIdFromPreferredSeatNumber(id)
        ConnectedPlayer(id, game, Player(id, "P$id"), RecordingSession(), false).also { game.add(it) }
    }
}

/**
 * The cast fails for any player whose session is not a RecordingSession.
 */
val ConnectedPlayer.recorded get() = session as RecordingSession
