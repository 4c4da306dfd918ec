/*
 * Deals qty cards from the pile at fromPoint to each non-spectator player's point in toPoints,
 * broadcasting every move and updating server positions; it returns an error text on bad input or
 * a short pile, else null.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import kotlin.collections.take

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

import unnamed.ChangeZOrder
import unnamed.ChatMessage
import unnamed.MoveObject

class StacksCommand(private val fromPoint: SpecialPoint, private val toPoints:List<SpecialPoint>)
    : Command(CommandInfo("stacks", "Deal cards face down to each player's stack", 1, 0, listOf("Number of cards to each player" ))) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val qty = parameters[0].toIntOrNull() ?: return "Expected an integer"
        if (qty < 1) return "Expected a number above 0"
        val game = from.game

        val availableQty = game.playingObjects().count { fromPoint.contains(it.x, it.y) }
        // Spectators get no stack.
        val playerIds = game.connectedPlayers.values.filter { !it.isSpectator }.map { it.id }

        // The whole deal is checked up front, so a short pile deals nothing: 3 players at 5 cards
        // need 15.
        if (availableQty < qty * playerIds.size) {
            return "Not enough cards. Only $availableQty remaining"
        }

        playerIds.forEach { playerId ->
            val toPoint = toPoints[ (playerId-1 + toPoints.size) % toPoints.size ]
            // This is refiltered for each player because the previous player's cards now sit at
            // their new point, off fromPoint.
            val objects = game.playingObjects().filter { fromPoint.contains(it.x, it.y) }.take(qty)
            for (ob in objects) {
                game.send(MoveObject(ob.id, toPoint.x, toPoint.y, ChangeZOrder.TOP))
                ob.x = toPoint.x
                ob.y = toPoint.y
            }
        }

        game.send(ChatMessage(from.id, "Dealt stacks of $qty cards"))

        return null
    }

}
