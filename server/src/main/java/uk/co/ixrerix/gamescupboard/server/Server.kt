/*
 * Runs the websocket server in which each socket is one player or spectator in a shared game,
 * chosen by game type, variation and invitation code. The module sends each socket through join,
 * decodes every text frame into a Message for process, and calls leave when the socket ends.
 * gamesLock guards the games list and orders each join's send-and-add step, while seat and removal
 * changes lock on the Game itself. process updates the server's copy of objects and passes changes
 * on, relays drags and chats without storing them, and hands commands to runCommand.
 */
package uk.co.ixrerix.gamescupboard.server

import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import io.ktor.websocket.send
import java.util.Date
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import uk.co.ixrerix.gamescupboard.common.Avatar
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.common.Player
import uk.co.ixrerix.gamescupboard.common.TextObject
import uk.co.ixrerix.gamescupboard.server.commands.KickCommand
import uk.co.ixrerix.gamescupboard.server.commands.LabelCommand
import uk.co.ixrerix.gamescupboard.server.commands.RenameCommand
import uk.co.ixrerix.gamescupboard.server.commands.ResetCommand
import uk.co.ixrerix.gamescupboard.server.games.cards
import uk.co.ixrerix.gamescupboard.server.games.chess
import uk.co.ixrerix.gamescupboard.server.games.connect4
import uk.co.ixrerix.gamescupboard.server.games.hex
import uk.co.ixrerix.gamescupboard.server.games.qwirkle
import uk.co.ixrerix.gamescupboard.server.games.scrabble
import uk.co.ixrerix.gamescupboard.server.games.super7

import unnamed.AddObjects
import unnamed.ChangePrivacy
import unnamed.ChatMessage
import unnamed.CommandError
import unnamed.CycleText
import unnamed.DragObject
import unnamed.FaceUpOrDown
import unnamed.GameInfo
import unnamed.Message
import unnamed.MoveObject
import unnamed.Packet
import unnamed.PlayerJoined
import unnamed.PlayerLeft
import unnamed.RemoveObjects
import unnamed.RunCommand
import unnamed.ScoreSheetData
import unnamed.json

/**
 * Every game this server offers.
 */
val gameTypes = listOf(cards, chess, connect4, hex, qwirkle, scrabble, super7)

/**
 * Commands every game has, beside its variation's own.
 */
val globalCommands = listOf(KickCommand, LabelCommand, RenameCommand, ResetCommand)

/**
 * The games being played, newest last.
 */
val games = mutableListOf<Game>()

/**
 * Held for every lookup and change of games, so two players joining with the same code cannot
 * create two games for it.
 */
private val gamesLock = Mutex()

/**
 * Host and port come from the settings GAMES_HOST and GAMES_PORT (environment or system property).
 */
fun main() {
    // A system property wins over an environment variable, which wins over the default; a
    // GAMES_PORT that is not a number makes toInt throw at startup.
    fun setting(name: String, default: String) = System.getProperty(name) ?: System.getenv(name) ?: default
    embeddedServer(Netty, port = setting("GAMES_PORT", "8088").toInt(), host = setting("GAMES_HOST", "127.0.0.1"), module = Application::module)
        .start(wait = true)
}

/**
 * One websocket a player: `/{game type}/{variation}?name=&seat=&seats=&options=a,b&code=`.
 */
fun Application.module() {
    install(WebSockets)
    routing {
        webSocket("/{type}/{variation}") {
            // An unknown type or variation closes the socket with CANNOT_ACCEPT before any game is
            // looked up or made.
            val gameType = gameTypes.firstOrNull { it.urlName == call.parameters["type"] }
            val variation = gameType?.variations?.firstOrNull { it.name == call.parameters["variation"] }
            if (gameType == null || variation == null) {
                close(CloseReason(CloseReason.Codes.CANNOT_ACCEPT, "Unknown game type or variation"))
                return@webSocket
            }
            // join returns null only after it has already closed the socket, when the game is full
            // and takes no spectators.
            val from = join(gameType, variation) ?: return@webSocket
            try {
                for (frame in incoming) {
                    if (frame is Frame.Text) {
                        // Non-text frames are skipped; a text frame that fails to decode throws
                        // out of the loop, and the finally block still runs leave.
                        from.game.lastActive = Date()
                        process(from, json.decodeFromString(Packet.serializer(), frame.readText()).message)
                    }
                }
            } finally {
                // Runs however the loop ends, so the seat, the player's drags and the avatar are
                // released on disconnect or error.
                leave(from)
            }
        }
    }
}

private suspend fun WebSocketServerSession.join(gameType: GameType, variation: GameVariation): ConnectedPlayer? {
    val query = call.request.queryParameters
    // A blank code counts as no code, so all players without a code share the open games.
    val code = query["code"]?.takeIf { it.isNotBlank() }
    val game = gamesLock.withLock {
        // Matches on baseVariation, not the optioned copy, so the options in the query only count
        // when this join creates the game.
        games.lastOrNull { it.gameType == gameType && it.baseVariation == variation && it.invitationCode == code } ?: run {
            // Each named option is looked up on the base variation and applied to the result so
            // far; unknown names are skipped, including the empty name that a missing options
            // parameter gives. For example, "extraPack,includeJokers" applies extraPack, then
            // includeJokers.
            val optioned = (query["options"] ?: "").split(",").fold(variation) { v, name ->
                variation.options.firstOrNull { it.name == name }?.apply?.invoke(v) ?: v
            }
            // A missing or non-numeric seats value means maxPlayers; other values are clamped, so
            // 9 with a range of 2..6 gives 6.
            val seats = (query["seats"]?.toIntOrNull() ?: variation.maxPlayers).coerceIn(variation.minPlayers, variation.maxPlayers)
            Game(gameType, optioned, variation.label, seats, code, variation).also { newGame ->
                // Nobody is connected yet, so the initialisers' messages go to no one.
                val nobody = ConnectedPlayer(0, newGame, Player(0, ""), this@join, true)
                // Initialisers such as shuffle run while gamesLock is held and before the game is
                // listed, so no joiner sees the table unprepared.
                newGame.gameVariation.commands.filter { it.isInitialiser }.forEach { it.run(nobody, listOf()) }
                games.add(newGame)
            }
        }
    }
    // The player becomes a spectator if every seat is taken at this moment.
    val isSpectator = synchronized(game) { game.isFull() }
    if (isSpectator && !game.allowSpectators) {
        close(CloseReason(CloseReason.Codes.CANNOT_ACCEPT, "The game is full"))
        return null
    }
    val id = if (isSpectator) game.generatePlayerIdForSpectator()
    else synchronized(game) { game.generatePlayerIdFromPreferredSeatNumber(query["seat"]?.toIntOrNull() ?: 1) }
    // A missing or blank name becomes "Player" plus the id, for example Player3.
    val from = ConnectedPlayer(id, game, Player(id, query["name"]?.takeIf { it.isNotBlank() } ?: "Player$id"), this, isSpectator)
    val avatar = if (isSpectator) null else {
        // The avatar's place comes from the variation's positions for this seat and the game's
        // seat count.
        val p = game.gameVariation.avatarPositions.position(id, game.seatCount)
        Avatar(game.generateObjectId(), p.x, p.y, id, game.gameVariation.draggableAvatars).also { game.addAvatar(from, it) }
    }
    // The joiner has the whole table before it hears of anything more, and is connected before
    // the others hear of it. Joins take turns here, so each joiner's table lists the players who
    // joined before it, and they hear of it.
    gamesLock.withLock {
        send(gameInfo(from).toJsonPacket())
        game.add(from)
    }
    game.sendToOthers(id, PlayerJoined(from.player, isSpectator))
    avatar?.let { game.sendToOthers(id, AddObjects(listOf(it))) }
    return from
}

private fun gameInfo(from: ConnectedPlayer): GameInfo {
    val game = from.game
    val v = game.gameVariation
    // Spectators are offered only RenameCommand, which is also the only command runCommand lets
    // them run.
    val commands = if (from.isSpectator) listOf(RenameCommand) else globalCommands + v.commands
    // The player list adds the joiner to the connected players, and distinctBy on the id drops a
    // second copy if the game already has it.
    return GameInfo(
        from.id, from.isSpectator, game.label, game.seatCount, v.bgColor, v.grids,
        game.backgroundObjects(), game.playingObjects(), game.foregroundObjects(),
        v.specialAreas, v.specialPoints, commands.map { it.info }, v.commandPrototypes, v.buttons,
        v.draggableAvatars, v.rules, v.mirrorX, v.mirrorY, v.playerColors, v.scoreSheetHasBidColumn,
        (game.connectedPlayers.values.map { it.player } + from.player).distinctBy { it.id }, game.scoreSheet
    )
}

private suspend fun leave(from: ConnectedPlayer) {
    val game = from.game
    // Removal locks on the game, as join does when it counts and assigns seats.
    synchronized(game) { game.remove(from) }
    // Drags this player held are released, so other players can grab those objects again.
    game.drags.values.removeIf { it == from.id }
    game.send(PlayerLeft(from.id))
    // Only seated players have an avatar; its removal is sent to everyone still connected.
    game.removeAvatar(from)?.let { game.send(RemoveObjects(listOf(it.id))) }
    gamesLock.withLock {
        // Once nobody is connected the game is dropped, so the next join with the same code
        // creates a new one.
        if (game.connectedPlayers.isEmpty()) games.remove(game)
    }
}

/**
 * Applies a message from [from] to its game, and passes it on to the others.
 */
suspend fun process(from: ConnectedPlayer, message: Message) {
    val game = from.game
    when (message) {
        is DragObject -> {
            // A drag or move of an unknown id is ignored, and nothing is passed on.
            val go = game.findObject(message.id) ?: return
            // putIfAbsent claims the object for the sender. If another player already holds it,
            // the sender gets the object's stored place, which cancels its drag. Repeat drags by
            // the holder go through.
            if (game.drags.putIfAbsent(go.id, from.id).let { it != null && it != from.id }) {
                from.session.send(MoveObject(go.id, go.x, go.y).toJsonPacket())
                return
            }
            // playerId is taken from the connection. The stored position is not changed until the
            // MoveObject at the drop.
            game.sendToOthers(from.id, message.copy(playerId = from.id))
            return
        }
        is MoveObject -> {
            val go = game.findObject(message.id) ?: return
            // remove succeeds only for the holder, and a move with no recorded drag also passes;
            // the move is refused only when another player holds the object.
            if (!game.drags.remove(go.id, from.id) && game.drags.containsKey(go.id)) {
                // Another player won the drag: this player's copy goes back.
                from.session.send(MoveObject(go.id, go.x, go.y).toJsonPacket())
                return
            }
            // No copy is made when the piece is dropped where it already was.
            if (go.regen && (go.x != message.x || go.y != message.y)) {
                // The piece leaves a copy of itself where it was, and the copy is the new supply.
                go.regen = false
                val copy = go.copy(game.generateObjectId()).apply { copied = true; regen = true }
                game.add(copy)
                game.send(AddObjects(listOf(copy)))
            }
            go.x = message.x
            go.y = message.y
            // After this the move is stored and is passed on to the others at the end of process.
            game.moveZ(go, message.changeZOrder)
        }
        is ChangePrivacy -> game.findObject(message.id)?.privateToPlayerId = message.privateToPlayerId
        is FaceUpOrDown -> (game.findObject(message.id) as? FlippableImageObject)?.faceUp = message.faceUp
        is CycleText -> (game.findObject(message.id) as? TextObject)?.let {
            // cyclicIndex wraps by modulo: index 5 with three texts picks text 2. A TextObject
            // with no cyclic texts keeps its text.
            if (it.cyclicText.isNotEmpty()) it.text = it.cyclicText[message.cyclicIndex % it.cyclicText.size]
        }
        is ScoreSheetData -> game.scoreSheet = message.rows
        is ChatMessage -> {
            // fromId is replaced with the sender's id, so the id in the message from the client is
            // not used.
            val chat = message.copy(fromId = from.id)
            // A message with toId goes only to that player's session. An unknown toId drops it,
            // and a send failure is caught by runCatching.
            if (chat.toId == null) game.sendToOthers(from.id, chat)
            else runCatching { game.connectedPlayers[chat.toId]?.session?.send(chat.toJsonPacket()) }
            return
        }
        is RunCommand -> {
            // Only an error text is sent back, to the sender alone; commands send their own
            // effects.
            runCommand(from, message)?.let { from.session.send(CommandError(it).toJsonPacket()) }
            return
        }
        else -> return
    }
    // Only the object changes above reach this point, and each is passed on to everyone but the
    // sender.
    game.sendToOthers(from.id, message)
}

/**
 * Runs a command, returning its error text, if any.
 */
suspend fun runCommand(from: ConnectedPlayer, message: RunCommand): String? {
    // Global commands come first in the search, so a variation command with the same name as a
    // global one is never run.
    val command = (globalCommands + from.game.gameVariation.commands).firstOrNull { it.name == message.name }
        ?: return "Unknown command ${message.name}"
    if (from.isSpectator && command != RenameCommand) return "Spectators can only change their name"
    val info = command.info
    val count = message.parameters.size
    // A maxParameters of 0 or less means there is no upper limit. With min 1 and max 1, two
    // parameters give "Expected 1..1 parameters".
    if (count < info.minParameters || (info.maxParameters > 0 && count > info.maxParameters)) {
        return "Expected ${info.minParameters}${if (info.maxParameters > 0) "..${info.maxParameters}" else " or more"} parameters"
    }
    return command.run(from, message.parameters)
}
