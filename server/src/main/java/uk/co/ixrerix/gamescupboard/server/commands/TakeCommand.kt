/*
 * Moves up to qty cards from the pile at fromPoint into toArea, making each private to the caller
 * and laying them in a centred row through placePrivately.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import kotlin.collections.take
import kotlin.math.min

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer
import uk.co.ixrerix.gamescupboard.server.Game

import unnamed.ChangePrivacy
import unnamed.ChangeZOrder
import unnamed.ChatMessage
import unnamed.MoveObject

class TakeCommand( private val fromPoint: SpecialPoint, private val toArea: SpecialArea, private val spreadX: Int)
    : Command(CommandInfo("take", "Take cards from the deck", 1, 0, listOf("Number of cards" ))) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val qty = parameters[0].toIntOrNull() ?: return "Expected an integer"
        if (qty < 1) return "Expected a number above 0"
        val game = from.game

        game.send(ChatMessage(from.id, "Taking $qty cards"))

        // This can yield fewer than qty if the pile is short, but the row is still spaced for qty.
        val objects = game.playingObjects().filter { fromPoint.contains(it.x, it.y) }.take(qty)

        placePrivately(game, objects, qty, toArea, spreadX, from.id)

        return null
    }
}

/**
 * Lays [objects] in a row across the middle of [toArea], spaced for [qty] pieces, private to
 * [playerId].
 */
internal suspend fun placePrivately(game: Game, objects: List<GameObject>, qty: Int, toArea: SpecialArea, spreadX: Int, playerId: Int) {
    // The gap shrinks to fit: width 800, spreadX 100 and qty 10 give min(100, 700/10) = 70.
    val actualSpreadX = min(spreadX.toDouble(), (toArea.width - spreadX).toDouble() / qty).toInt()

    val y = toArea.y + toArea.height / 2
    // This centres the row: with that 70 gap, startX is area x + 400 - 350, so x + 50.
    val startX = toArea.x + toArea.width / 2 - actualSpreadX * qty / 2

    for ((index, ob) in objects.withIndex()) {
        // Privacy is broadcast and recorded before the move, and each local field mirrors the
        // message just sent.
        game.send(ChangePrivacy(ob.id, playerId))
        ob.privateToPlayerId = playerId

        val x = startX + index * actualSpreadX
        game.send(MoveObject(ob.id, x, y, ChangeZOrder.TOP))
        ob.x = x
        ob.y = y
    }
}
