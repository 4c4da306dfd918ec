/*
 * Resets the game, then reruns, with no parameters, each of the variation's commands that is
 * flagged as an initialiser, so setup steps happen again.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

object ResetCommand : Command(CommandInfo("reset", "Reset the board ready for a new game")) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        val game = from.game
        game.reset()

        // Run the initialiser commands again after the reset.
        for (c in game.gameVariation.commands) {
            if (c.isInitialiser) {
                // Initialisers get an empty parameter list, so they must not read parameters.
                c.run(from, listOf())
            }
        }

        return null
    }
}
