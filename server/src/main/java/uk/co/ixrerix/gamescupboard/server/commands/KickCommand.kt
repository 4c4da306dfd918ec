package uk.co.ixrerix.gamescupboard.server.commands

import io.ktor.websocket.CloseReason
import io.ktor.websocket.close

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

object KickCommand : Command(
    CommandInfo(name = "kick", description = "Remove a player from the game", minParameters = 1, parameters = listOf("Player Id (Int)"))
) {
    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val game = from.game
        // Only player 1, the first seat, may kick; this check comes before parsing, so anyone
        // else gets the same refusal whatever they type.
        if (from.id != 1) {
            return "Only player 1 can kick players"
        }

        val playerId = parameters[0].toIntOrNull() ?: return "Expected a player id (a number)"

        // Unknown ids are reported back instead of throwing.
        val player = game.connectedPlayers[playerId] ?: return "Player #$playerId not found"

        player.session.close(CloseReason(CloseReason.Codes.NORMAL, "Kicked"))

        return null
    }
}
