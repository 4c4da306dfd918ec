/*
 * Gives every player but the caller one tile from the bunch at fromPoint: the first object there
 * is made private to them and moved on top into toArea, with clients told before the server copy
 * changes.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import kotlin.random.Random

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

import unnamed.ChangePrivacy
import unnamed.ChangeZOrder
import unnamed.ChatMessage
import unnamed.MoveObject

class PeelCommand(private val fromPoint: SpecialPoint, private val toArea: SpecialArea) : Command(
    CommandInfo(name = "peel", description = "Other players take 1 tile from the bunch", minParameters = 0)
) {
    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val game = from.game
        // x is random in toArea's middle half: width 400 gives x+100 to x+299; y is its vertical
        // centre.
        val x = toArea.x + Random.nextInt(toArea.width / 2) + toArea.width / 4
        val y = toArea.y + toArea.height / 2

        from.game.send(ChatMessage(from.id, "Peel", null))

        game.connectedPlayers.values.forEach { otherPlayer ->
            // Not from us!
            if (otherPlayer.id != from.id) {

                // Move an object from fromPoint to toArea, making it private to this player
                val card = game.playingObjects()
                        .filter { fromPoint.contains(it.x, it.y) }
                        .firstOrNull() ?: return null
                game.send(ChangePrivacy(card.id, otherPlayer.id))
                card.privateToPlayerId = otherPlayer.id
                game.send(MoveObject(card.id, x, y, ChangeZOrder.TOP))
                card.x = x
                card.y = y
            }
        }
        return null
    }
}
