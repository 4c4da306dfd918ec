/*
 * Deals the same number of pieces from a point to each seated player. It checks the number,
 * collects the pieces lying at fromPoint, announces the deal in chat, and passes each player a run
 * of those pieces to placePrivately.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

import unnamed.ChatMessage

/**
 * Deals pieces from [fromPoint] into every seated player's private [toArea], laid out as TakeCommand
 * lays out one player's.
 */
class DealCommand(private val fromPoint: SpecialPoint, private val toArea: SpecialArea, private val spreadX: Int)
    : Command(CommandInfo("deal", "Deal cards to each player", 1, 1, listOf("Number of cards to each player"))) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        // A non-integer parameter and a number below 1 are rejected before anything is moved.
        val qty = parameters[0].toIntOrNull() ?: return "Expected an integer"
        if (qty < 1) return "Expected a number above 0"
        val game = from.game
        // Spectators get nothing, and the order of connectedPlayers decides which run of pieces
        // each player gets.
        val players = game.connectedPlayers.values.filter { !it.isSpectator }

        val available = game.playingObjects().filter { fromPoint.contains(it.x, it.y) }
        // There must be qty pieces for every player: 7 each to 4 players needs 28.
        if (available.size < qty * players.size) {
            return "Not enough cards. Only ${available.size} remaining"
        }

        game.send(ChatMessage(from.id, "Dealing $qty cards"))

        for ((n, player) in players.withIndex()) {
            // Player n gets indexes n*qty up to (n+1)*qty; with qty 7 the second player gets
            // indexes 7 to 13.
            placePrivately(game, available.subList(n * qty, (n + 1) * qty), qty, toArea, spreadX, player.id)
        }
        return null
    }
}
