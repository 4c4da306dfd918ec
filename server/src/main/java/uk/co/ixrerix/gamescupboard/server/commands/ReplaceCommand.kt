/*
 * Moves every object at a chosen source pile onto the deck point, turns flippable ones face down,
 * then shuffles the deck. The pile is chosen by a zero-based index into fromPoints.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

class ReplaceCommand(val to: SpecialPoint, val fromPoints: List<SpecialPoint>) : Command(
    CommandInfo(
        "replace",
        "Place a pile back into the deck, and shuffle the deck",
        1,
        parameters = listOf("Which pile to replace (0=Left most pile)")
    )
) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val n = parameters[0].toIntOrNull() ?: return "Pile number not specified"
        // Valid indices run from 0 to size minus one, so with three piles an index of 3 is
        // rejected.
        if (n < 0 || n >= fromPoints.size) {
            return "Invalid pile. Expected range 0..${fromPoints.size}, but found $n"
        }
        val point = fromPoints[n]

        val game = from.game

        // Only objects at exactly the pile's coordinates are collected, unlike the shuffle, which
        // uses the point's contains test.
        val cardsFromPile = game.playingObjects().filter { it.x == point.x && it.y == point.y }
        for (card in cardsFromPile) {
            card.x = to.x
            card.y = to.y
            if (card is FlippableImageObject) {
                card.faceUp = false
            }
        }

        // The position and face changes above are only made on the objects; clients receive the
        // moved cards through the shuffle's remove and add messages.
        shuffleCardsAtPoint(game, to)

        return null
    }
}
