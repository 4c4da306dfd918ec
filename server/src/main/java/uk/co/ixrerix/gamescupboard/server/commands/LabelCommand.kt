/*
 * Builds a draggable white-box text label at 400, 300, stores it in the game and broadcasts it;
 * null means success, and any string is an error for the sender.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.TextObject
import uk.co.ixrerix.gamescupboard.common.TextStyle
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

object LabelCommand : Command(
    CommandInfo(
        name = "label",
        description = "Adds a draggable label. If you specify more than one word, click the label to cycle through them",
        minParameters = 1,
        maxParameters = 10,
        parameters = listOf("The text for this label")
    )
) {
    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {
        // Only an exact single word PLAYERS lists player names; "PLAYERS x" becomes a normal
        // two-word label.
        val label = if (parameters.size == 1 && parameters[0] == "PLAYERS") {
            val names = from.game.connectedPlayers.values.map { it.player.name }
            if (names.isEmpty()) {
                return "No players found"
            }
            // Shows the first name; cyclicText holds every name to click through.
            TextObject(from.game.generateObjectId(), 400, 300, draggable = true, text = names.first(), style = TextStyle.WHITE_BOX).apply {
                cyclicText.addAll(names)
            }
        } else {
            TextObject(from.game.generateObjectId(), 400, 300, draggable = true, text = parameters[0], style = TextStyle.WHITE_BOX).apply {
                // One word leaves cyclicText empty; with more, the shown first word is also the
                // first cycle entry.
                if (parameters.size > 1) cyclicText.addAll(parameters)
            }
        }

        from.game.add(label)
        from.game.send(label.newMessage())
        return null
    }
}
