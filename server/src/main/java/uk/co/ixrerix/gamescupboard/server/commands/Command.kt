package uk.co.ixrerix.gamescupboard.server.commands

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

/**
 * A command a player runs with `:name parameters`. An initialiser also runs when a game is
 * created or reset.
 */
abstract class Command(val info: CommandInfo, val isInitialiser: Boolean = false) {

    val name get() = info.name

    /**
     * Returns an error text for the sender, or null.
     */
    abstract suspend fun run(from: ConnectedPlayer, parameters: List<String>): String?
}
