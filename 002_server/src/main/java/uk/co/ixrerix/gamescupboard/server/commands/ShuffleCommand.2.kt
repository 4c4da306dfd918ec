package uk.co.ixrerix.gamescupboard.server.commands

import kotlin.random.Random

import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.Game

import unnamed.AddObjects
import unnamed.RemoveObjects

suspend fun shuffleCardsAtPoint(game: Game, deck: SpecialPoint) {
    val cards = game.playingObjects().filter { deck.contains(it.x, it.y) }
    // Pairing each card with a random key and sorting by it gives a uniformly random order.
    val randomized = cards.map { Pair(it, Random.nextDouble()) }
        .sortedBy { it.second }
        .map{ it.first }

    game.remove(cards)
    game.add(randomized)

    val ids = cards.map { it.id }
    // Clients drop these cards, then re-add them in the new order.
    game.send(RemoveObjects(ids))

    game.send(AddObjects(randomized))
}
