package uk.co.ixrerix.gamescupboard.server.commands

import kotlin.math.min

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

import unnamed.ChangePrivacy
import unnamed.ChangeZOrder
import unnamed.ChatMessage
import unnamed.MoveObject

/**
 * Deals pieces from [fromPoint] into every seated player's private [toArea], as TakeCommand does
 * for one player.
 */
class DealCommand(private val fromPoint: SpecialPoint, private val toArea: SpecialArea, private val spreadX: Int)
    : Command(CommandInfo("deal", "Deal cards to each player", 1, 1, listOf("Number of cards to each player"))) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val qty = parameters[0].toIntOrNull() ?: return "Expected an integer"
        if (qty < 1) return "Expected a number above 0"
        val game = from.game
        val players = game.connectedPlayers.values.filter { !it.isSpectator }

        val available = game.playingObjects().filter { fromPoint.contains(it.x, it.y) }
        if (available.size < qty * players.size) {
            return "Not enough cards. Only ${available.size} remaining"
        }

        val actualSpreadX = min(spreadX.toDouble(), (toArea.width - spreadX).toDouble() / qty).toInt()
        val y = toArea.y + toArea.height / 2
        val startX = toArea.x + toArea.width / 2 - actualSpreadX * qty / 2

        game.send(ChatMessage(from.id, "Dealing $qty cards"))

        for ((n, player) in players.withIndex()) {
            for ((index, ob) in available.subList(n * qty, (n + 1) * qty).withIndex()) {
                game.send(ChangePrivacy(ob.id, player.id))
                ob.privateToPlayerId = player.id

                val x = startX + index * actualSpreadX
                game.send(MoveObject(ob.id, x, y, ChangeZOrder.TOP))
                ob.x = x
                ob.y = y
            }
        }
        return null
    }
}
