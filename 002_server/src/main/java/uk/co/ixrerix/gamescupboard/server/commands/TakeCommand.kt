package uk.co.ixrerix.gamescupboard.server.commands

import kotlin.collections.take
import kotlin.math.min

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

import unnamed.ChangePrivacy
import unnamed.ChangeZOrder
import unnamed.ChatMessage
import unnamed.MoveObject

class TakeCommand( private val fromPoint: SpecialPoint, private val toArea: SpecialArea, private val spreadX: Int)
    : Command(CommandInfo("take", "Take cards from the deck", 1, 0, listOf("Number of cards" ))) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val qty = parameters[0].toIntOrNull() ?: return "Expected an integer"
        val game = from.game

        // Narrows the spacing so the row fits, e.g. spreadX 40, width 200, qty 10 gives min(40,
        // 160/10) = 16.
        val actualSpreadX = min(spreadX.toDouble(), (toArea.width - spreadX).toDouble() / qty).toInt()

        val y = toArea.y + toArea.height / 2
        // Centres the row horizontally on toArea, with y at its vertical middle.
        val startX = toArea.x + toArea.width / 2 - actualSpreadX * qty / 2

        game.send(ChatMessage(from.id, "Taking $qty cards"))

        // If fewer than qty cards are on the deck, only those are taken, with no error.
        val objects = game.playingObjects().filter { fromPoint.contains(it.x, it.y) }.take(qty)

        for ((index, ob) in objects.withIndex()) {
            game.send(ChangePrivacy(ob.id, from.id))
            ob.privateToPlayerId = from.id

            val x = startX + index * actualSpreadX
            game.send(MoveObject(ob.id, x, y, ChangeZOrder.TOP))
            ob.x = x
            ob.y = y
        }

        return null
    }
}
