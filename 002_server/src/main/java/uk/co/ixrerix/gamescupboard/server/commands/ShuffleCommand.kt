package uk.co.ixrerix.gamescupboard.server.commands

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

/**
 * The deck point is fixed when the command is built. Running it takes no parameters.
 */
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
