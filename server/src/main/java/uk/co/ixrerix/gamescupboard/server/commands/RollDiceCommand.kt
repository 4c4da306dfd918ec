/*
 * Rolls a fixed number of dice objects, giving each a random face out of six and broadcasting the
 * new image to clients.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import kotlin.random.Random
import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.MultipleGridImageObject
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer
import unnamed.ChangeImage

class RollDiceCommand(val diceName: String, val count: Int, commandName: String = "roll") : Command(
    CommandInfo(commandName, "Roll the dice")
) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {

        val game = from.game

        for (i in 0 until count) {
            // Names are diceName plus an index. For example, diceName "die" with count 2 looks up
            // "die0" and "die1". A name that is missing or is not a multiple-grid image is skipped
            // silently.
            val dice = game.findObjectByName("${diceName}${i}")
            if (dice is MultipleGridImageObject) {
                // nextInt(6) gives 0..5, the index of the face among the grid's six images.
                dice.imageNumber = Random.nextInt(6)
                game.send(ChangeImage(dice.id, dice.imageNumber))
            }
        }

        return null

    }

}
