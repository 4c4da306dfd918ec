package uk.co.ixrerix.gamescupboard.server

import io.ktor.websocket.WebSocketSession
import uk.co.ixrerix.gamescupboard.common.Player

/**
 * A player's connection to one game. [id] is the seat number, or a spectator's id.
 */
class ConnectedPlayer(
    val id: Int,
    val game: Game,
    val player: Player,
    val session: WebSocketSession,
    val isSpectator: Boolean
)
