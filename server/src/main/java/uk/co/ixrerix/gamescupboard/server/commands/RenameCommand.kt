/*
 * Handles the name command by trimming the new name and rejecting it if it is under three
 * characters, contains a space or is used by another connected player. Otherwise it stores the
 * name and broadcasts a RenamePlayer message; a returned string is an error and null means
 * success.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer
import unnamed.RenamePlayer

object RenameCommand : Command(
    CommandInfo("name", "Change your user-name", 1)
) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {

        val newName = parameters[0].trim()

        if (newName.length < 3) return "Too short. Names must be at least 3 characters"
        if (newName.contains(' ')) return "Cannot contain spaces"
        // Skipping the caller lets a player resubmit their current name without error.
        val existing = from.game.connectedPlayers.values.firstOrNull { it.id != from.id && it.player.name == newName }
        if (existing != null) {
            return "Cannot rename to $newName, because that name has already been taken"
        }

        from.game.connectedPlayers[from.player.id]?.player?.name = newName
        from.game.send(RenamePlayer(from.player.id, newName))

        return null
    }
}
