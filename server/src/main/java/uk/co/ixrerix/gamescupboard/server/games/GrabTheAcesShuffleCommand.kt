/*
 * Replaces the usual shuffle with a command that shuffles the cards at the deck point and then
 * spreads them face up across the table. Each card's new position, and its face-up state for
 * flippable cards, is broadcast to the game.
 */
package uk.co.ixrerix.gamescupboard.server.games

import kotlin.random.Random

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer
import uk.co.ixrerix.gamescupboard.server.commands.Command
import uk.co.ixrerix.gamescupboard.server.commands.shuffleCardsAtPoint

import unnamed.FaceUpOrDown
import unnamed.MoveObject

class GrabTheAcesShuffleCommand(private val deck: SpecialPoint)
    : Command(CommandInfo("shuffle", "Spread the cards"), true) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val game = from.game
        shuffleCardsAtPoint(game, deck)
        // The filter runs after shuffling, so it picks only objects the deck point contains at
        // that moment, and objects elsewhere on the table are left where they are.
        val cards = game.playingObjects().filter { deck.contains(it.x, it.y) }
        cards.forEach { card ->
            card.x = Random.nextInt(400) + 200
            card.y = Random.nextInt(300) + 120

            if (card is FlippableImageObject) {
                card.faceUp = true
                println("Grab shuffle")
                // For each flippable card, the face-up message goes out before the move message.
                game.send(FaceUpOrDown(card.id, card.faceUp))
            }
            game.send(MoveObject(card.id, card.x, card.y))
        }
        // Returns null on every path.
        return null
    }
}
