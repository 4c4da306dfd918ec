/*
 * Shuffles the playing objects that lie within a deck point by giving each a random key and
 * sorting on it. The game's objects are updated by removing the cards and adding them back in the
 * new order, and clients get matching remove and add messages.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import kotlin.random.Random

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer
import uk.co.ixrerix.gamescupboard.server.Game

import unnamed.AddObjects
import unnamed.RemoveObjects

class ShuffleCommand(private val deck: SpecialPoint) : Command(
    CommandInfo("shuffle", "Shuffle the deck"),
    true
) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val game = from.game

        shuffleCardsAtPoint(game, deck)
        return null
    }
}

suspend fun shuffleCardsAtPoint(game: Game, deck: SpecialPoint) {
    val cards = game.playingObjects().filter { deck.contains(it.x, it.y) }
    // Sorting on random doubles gives a random order. For example, keys 0.7, 0.2 and 0.5 put the
    // second card first.
    val randomized = cards.map { Pair(it, Random.nextDouble()) }
        .sortedBy { it.second }
        .map{ it.first }

    game.remove(cards)
    game.add(randomized)

    val ids = cards.map { it.id }
    game.send(RemoveObjects(ids))

    game.send(AddObjects(randomized))
}
