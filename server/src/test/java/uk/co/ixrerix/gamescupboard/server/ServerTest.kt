/*
 * Runs the real module in Ktor's test application and drives it through client websockets. The
 * join path names the game type and variation, plus query options such as name, seat and code.
 * next decodes each text frame as a Packet and returns its message. expect casts that message, so
 * a test must read messages in exactly the order the server sends them, while skipTo discards
 * messages until one of the wanted type arrives. Players joining with the same code meet in one
 * game, and each test uses its own code.
 */
package uk.co.ixrerix.gamescupboard.server

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.server.testing.ApplicationTestBuilder
import io.ktor.server.testing.testApplication
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import io.ktor.websocket.send
import kotlin.test.Test
import kotlinx.coroutines.withTimeout
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import uk.co.ixrerix.gamescupboard.common.Avatar
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.Player
import unnamed.AddObjects
import unnamed.ChatMessage
import unnamed.CommandError
import unnamed.GameInfo
import unnamed.Message
import unnamed.MoveObject
import unnamed.Packet
import unnamed.PlayerJoined
import unnamed.PlayerLeft
import unnamed.RemoveObjects
import unnamed.ResetGame
import unnamed.RunCommand
import unnamed.ScoreSheetData
import unnamed.json

class ServerTest {

    private fun server(test: suspend ApplicationTestBuilder.() -> Unit) = testApplication {
        application { module() }
        test()
    }

    private suspend fun ApplicationTestBuilder.join(path: String): DefaultClientWebSocketSession =
        createClient { install(WebSockets) }.webSocketSession(path)

    /**
     * The timeout makes a missing message fail after five seconds instead of hanging, and any
     * frame other than text fails the cast.
     */
    private suspend fun DefaultClientWebSocketSession.next(): Message = withTimeout(5000) {
        json.decodeFromString(Packet.serializer(), (incoming.receive() as Frame.Text).readText()).message
    }

    /**
     * T is reified, so the cast is checked, and a message of another type fails the test here.
     */
    private suspend inline fun <reified T : Message> DefaultClientWebSocketSession.expect(): T = next() as T

    private suspend inline fun <reified T : Message> DefaultClientWebSocketSession.skipTo(): T {
        // This loops until a match arrives, and only next's timeout ends it if none comes.
        while (true) next().let { if (it is T) return it }
    }

    private suspend fun DefaultClientWebSocketSession.post(message: Message) = send(message.toJsonPacket())

    @Test
    fun joinTakesThePreferredSeatThenTheFirstFreeThenSpectates() = server {
        val a = join("/chessAndDraughts/chess?name=Ann&seat=2&code=seats")
        val infoA = a.expect<GameInfo>()
        assertEquals(2, infoA.localPlayerId)
        assertTrue("kick" in infoA.commands.map { it.name })
        // Ann asked for seat 2 and gets id 2, with kick among her commands and her avatar at (70,
        // 200).
        assertEquals(Vector2i(70, 200), infoA.playingObjects.filterIsInstance<Avatar>().single().let { Vector2i(it.x, it.y) })

        val b = join("/chessAndDraughts/chess?name=Bob&seat=2&code=seats")
        val infoB = b.expect<GameInfo>()
        // Seat 2 is taken, so Bob gets the first free seat, 1.
        assertEquals(1, infoB.localPlayerId)
        assertEquals(listOf("Ann", "Bob"), infoB.players.map { it.name }.sorted())
        // Ann first hears of Bob's join, then receives Bob's avatar as an added object.
        assertEquals("Bob", a.expect<PlayerJoined>().player.name)
        assertEquals(1, (a.expect<AddObjects>().objects.single() as Avatar).playerId)

        val c = join("/chessAndDraughts/chess?name=Cy&seat=1&code=seats")
        val infoC = c.expect<GameInfo>()
        // Both seats are taken, so Cy joins as spectator 3, with only the name command and with
        // reset refused.
        assertEquals(3, infoC.localPlayerId)
        assertTrue(infoC.isSpectator)
        assertEquals(listOf("name"), infoC.commands.map { it.name })
        c.post(RunCommand("reset", listOf()))
        assertEquals("Spectators can only change their name", c.expect<CommandError>().text)

        // Bob leaves: his seat and avatar go, and the others are told.
        b.close()
        // After Bob closes, Ann's next messages are a spectator-flagged PlayerJoined, then
        // PlayerLeft for 1, then the removal of Bob's avatar.
        assertTrue(a.expect<PlayerJoined>().isSpectator)
        assertEquals(PlayerLeft(1), a.expect<PlayerLeft>())
        assertEquals(RemoveObjects(listOf(infoB.playingObjects.filterIsInstance<Avatar>().single { it.playerId == 1 }.id)), a.expect<RemoveObjects>())
        // Dee names no seat and takes the freed seat 1.
        assertEquals(1, join("/chessAndDraughts/chess?name=Dee&code=seats").expect<GameInfo>().localPlayerId)

        val unknown = join("/chessAndDraughts/nope")
        // An unknown variation closes the connection, with a reason starting "Unknown".
        assertTrue(unknown.closeReason.await()!!.message.startsWith("Unknown"))
    }

    @Test
    fun aRegenPieceLeavesACopyAndReset() = server {
        val a = join("/connect4/connect4?name=Ann&code=regen")
        val start = a.expect<GameInfo>().playingObjects.first { it.id == 0 } as ImageObject
        val b = join("/connect4/connect4?name=Bob&code=regen")
        b.expect<GameInfo>()
        a.expect<PlayerJoined>(); a.expect<AddObjects>()

        a.post(MoveObject(0, 200, 200))
        val copy = a.expect<AddObjects>().objects.single() as ImageObject
        // Moving object 0 leaves a copy behind, flagged both as a copy and as regen.
        assertTrue(copy.isCopy() && copy.regen)
        // The copy sits at the piece's start and shows the same image.
        assertEquals(listOf(start.x, start.y, start.image), listOf(copy.x, copy.y, copy.image))
        // Bob receives the new copy before the move itself.
        assertEquals(copy.id, b.expect<AddObjects>().objects.single().id)
        assertEquals(MoveObject(0, 200, 200), b.expect<MoveObject>())

        // Moving it again leaves nothing more behind.
        a.post(MoveObject(0, 300, 200))
        // A second move reaches Bob only as a MoveObject, which shows no further copy was added.
        assertEquals(MoveObject(0, 300, 200), b.expect<MoveObject>())

        a.post(RunCommand("reset", listOf()))
        val reset = b.expect<ResetGame>()
        // Reset removes the copy and puts object 0 back at its start.
        assertTrue(copy.id in reset.removeIds)
        assertEquals(start.x, reset.objects.first { it.id == 0 }.x)
    }

    @Test
    fun chatToOnePlayerAndTheScoreSheetForLateJoiners() = server {
        val a = join("/cards/normal?name=Ann&code=chat")
        a.expect<GameInfo>()
        val b = join("/cards/normal?name=Bob&code=chat")
        b.expect<GameInfo>()
        val c = join("/cards/normal?name=Cy&code=chat")
        c.expect<GameInfo>()
        // Bob first sees Cy's join and avatar, and these must be read before the chat messages.
        b.expect<PlayerJoined>(); b.expect<AddObjects>()

        a.post(ChatMessage(1, "psst", 2))
        a.post(ChatMessage(1, "hello all"))
        // The third argument sends the message to player 2 only, so Cy's first chat message is the
        // broadcast.
        assertEquals(ChatMessage(1, "psst", 2), b.expect<ChatMessage>())
        assertEquals(ChatMessage(1, "hello all"), b.expect<ChatMessage>())
        assertEquals(ChatMessage(1, "hello all"), c.expect<ChatMessage>())

        a.post(ScoreSheetData(listOf(listOf(1.0, 2.0, 3.0))))
        assertEquals(listOf(1.0, 2.0, 3.0), b.expect<ScoreSheetData>().rows.single())
        // The score sheet is relayed and also kept, so a later joiner receives it in GameInfo.
        assertEquals(listOf(listOf(1.0, 2.0, 3.0)), join("/cards/normal?code=chat").expect<GameInfo>().scoreSheet)
    }

    @Test
    fun aCommandRunsAndItsErrorGoesBackToTheSender() = server {
        val a = join("/cards/normal?name=Ann&seats=2&code=cmd")
        // The deck ids are taken from the first GameInfo, before the take changes anything.
        val deck = a.expect<GameInfo>().playingObjects.filter { it.x == 78 && it.y == 265 }.map { it.id }
        a.post(RunCommand("take", listOf("2")))
        assertEquals("Taking 2 cards", a.expect<ChatMessage>().text)
        a.post(RunCommand("deal", listOf()))
        // The take sends other messages after its chat line, so skipTo passes over them to reach
        // the error.
        assertEquals("Expected 1..1 parameters", a.skipTo<CommandError>().text)
        a.post(RunCommand("deal", listOf("100")))
        // 52 - 2 cards taken leaves 50, which is too few to deal 100.
        assertEquals("Not enough cards. Only 50 remaining", a.expect<CommandError>().text)
        assertEquals(52, deck.size)
    }

    @Test
    fun aFailedSendToALeavingPlayerDisconnectsNoOneElse() = server {
        val a = join("/cards/normal?name=Ann&seat=1&code=race")
        a.expect<GameInfo>()
        val c = join("/cards/normal?name=Cy&seat=3&code=race")
        c.expect<GameInfo>()
        a.expect<PlayerJoined>(); a.expect<AddObjects>()
        // Seat 2 is leaving: its connection is closed, but it is still in the game.
        val game = games.single { it.invitationCode == "race" }
        // A player whose outgoing channel is already closed is added directly to the game, so
        // every send to seat 2 fails.
        game.add(ConnectedPlayer(2, game, Player(2, "Bob"), RecordingSession().apply { outgoing.close() }, false))

        a.post(MoveObject(0, 200, 200))
        // The move and the chat still reach Cy despite the failed send to seat 2.
        assertEquals(MoveObject(0, 200, 200), c.expect<MoveObject>())
        a.post(ChatMessage(1, "still here"))
        assertEquals("still here", c.expect<ChatMessage>().text)
    }
}
