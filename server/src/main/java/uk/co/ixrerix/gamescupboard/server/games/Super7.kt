/*
 * Defines the two-player Super 7 game: layout constants place a board, counter stacks and a pair
 * of dice, and normalSuper7Variation gathers them with a dice-roll command and the rules text into
 * the single variation that super7 registers. Each counter object takes its starting coordinates
 * from a special point, so changing a point's definition also moves the counters that start on it.
 * The dice helper builds the dice after the counters, with ids continuing from 8 and names dice0
 * and dice1, which the Roll Dice prototype lists as its parameters.
 */
package uk.co.ixrerix.gamescupboard.server.games

import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.CommandPrototype
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.Grid
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.MultipleGridImageObject
import uk.co.ixrerix.gamescupboard.common.RectangularSnapToGrid
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.FixedAvatarPositions
import uk.co.ixrerix.gamescupboard.server.GameType
import uk.co.ixrerix.gamescupboard.server.GameVariation
import uk.co.ixrerix.gamescupboard.server.Vector2i
import uk.co.ixrerix.gamescupboard.server.commands.RollDiceCommand

/**
 * The right-hand column is at x = 720; bottom y = 550 is the row for the red side and top y = 230
 * is the row for the blue side.
 */
private const val right = 960 - 240
private const val bottom = 600 - 50
private const val top = 380 - 150

/**
 * Each counter stack sits 90 left of that column, giving red (630, 550) and blue (630, 230).
 */
private val redP = SpecialPoint("redCounters", right - 90, bottom)
private val blueP = SpecialPoint("blueCounters", right - 90, top)

/**
 * Each mega stack sits 30 left of the column and 120 above its side's row, giving red (690, 430)
 * and blue (690, 110).
 */
private val redMegaP = SpecialPoint("redMegaCounters", right - 30, bottom - 120)
private val blueMegaP = SpecialPoint("blueMegaCounters", right - 30, top - 120)

/**
 * The board image is centred on (300, 300), and gridSize is the pitch of one square on it.
 */
private const val boardX = 300
private const val boardY = 300
private const val gridSize = 60

/**
 * The area covers the 9 by 9 squares centred on the board: the left and top edges are 300 - 60*9/2
 * = 30 and the size is 540, so it spans 30 to 570 on both axes, with a 60 by 60
 * RectangularSnapToGrid.
 */
private val boardArea = SpecialArea("boardArea", AreaType.PUBLIC,
        boardX - gridSize * 9 / 2, boardY - gridSize * 9 / 2, gridSize * 9, gridSize * 9,
        RectangularSnapToGrid(gridSize, gridSize))

/**
 * A single strip of six 60 by 58 images, 6 across and 1 down, shared by both dice; dice also reads
 * its itemWidth for the row layout.
 */
private val diceGrid = Grid("dice", "dice.png", across = 6, down = 1, itemWidth = 60, itemHeight = 58)

/**
 * Background objects take negative ids and are not draggable. Two copies of each counter type
 * start stacked on their special point with regen set, using ids 0 to 7. The dice start at id 8 so
 * they follow on from the counters. The first avatar position is beside the red stack at the
 * bottom and the second is beside the blue stack at the top.
 */
val normalSuper7Variation = GameVariation(
        name = "super7",
        label = "Super 7",
        minPlayers = 2,
        maxPlayers = 2,
        grids = listOf(diceGrid),
        backgroundObjects = listOf(

                // Background
                ImageObject(-1, 400, 300, draggable = false, image = "backgrounds/khaki.jpg"),

                // The Board
                ImageObject(-2, boardX, boardY, draggable = false, image = "super7Board.png"),

                ),
        playingObjects = listOf(

                ImageObject(0, redP.x, redP.y, image = "super7Red.png").apply { regen = true },
                ImageObject(1, redP.x, redP.y, image = "super7Red.png").apply { regen = true },

                ImageObject(2, blueP.x, blueP.y, image = "super7Blue.png").apply { regen = true },
                ImageObject(3, blueP.x, blueP.y, image = "super7Blue.png").apply { regen = true },

                ImageObject(4, redMegaP.x, redMegaP.y, image = "super7RedMega.png").apply { regen = true },
                ImageObject(5, redMegaP.x, redMegaP.y, image = "super7RedMega.png").apply { regen = true },

                ImageObject(6, blueMegaP.x, blueMegaP.y, image = "super7BlueMega.png").apply { regen = true },
                ImageObject(7, blueMegaP.x, blueMegaP.y, image = "super7BlueMega.png").apply { regen = true },

                ) +

                dice(2, right, 300, 8),
        specialAreas = listOf(

                boardArea

        ),
        specialPoints = listOf(redP, blueP, redMegaP, blueMegaP),
        commands = listOf(RollDiceCommand(diceName = "dice", count = 2)),
        commandPrototypes = listOf(CommandPrototype("Roll Dice", "roll", parameters = listOf("dice0", "dice1"), isComplete = true)),
        avatarPositions = FixedAvatarPositions(listOf(Vector2i(right, bottom), Vector2i(right, top))),

        rules = """
_Super Seven_ is a two player game, similar to `Noughts and Crosses` (aka `Tik-Tak-Toe`),
but is much more fun, has more strategy, and also some luck.

The board is made up of 9 `boxes`, and in each `box` there are 9 `squares`.
Each of the `boxes` is labelled `3` to `11` (large grey text).
The `squares` are labelled `3` to `11` (small black text),
with the exception of the each middle `square`, in place of a `7`, there is an asterisk `*`.

The board is initially empty. The first player (blue), throws a pair of dice.
The sum of the two dice determines where the player is allowed to place their counter.

_Valid Moves_

If the player rolls `7`, then they may place their counter in any unoccupied center `squares`
(the ones with an asterisk `*`).
Alternatively, they may place their counter in any unoccupied square in the center `box` (the `7` box).

If the player rolls `3` to `6`, or `8` to `11`, the player may place their counter into any unoccupied `square`
with the corresponding number.
Alternatively, they may place their counter on a `square` within the `box` with the corresponding number.
But they may not use a center `square` (with an asterisk `*`).

For example, if the player rolls a `1` and a `2`, (totalling `3`), they may place their piece into any `square`
numbered `3` ( in the top left of each `box`). Alternatively they may place their counter into `square`
`3, 4, 5, 6, 8, 9, 10` or `11` of the top left most `box` (the `3` box).

If the player rolls `2`, they may place their counter on `any` unoccupied `square`.

If the player rolls `12`, they may remove any of their opponents counters, and replace it with their own.

_Passes_

If the player cannot move, then they may throw the dice again.
If they still cannot move, they may throw the dice once more.
However, if after `three` throws of the dice, they must pass.

_Aim of the Game_

The aim of the game is to make lines of three, just as in the game `Noughts and Crosses` (aka `Tik-Tak-Toe`).
Once a player has a line of three within a `box`, that `box` becomes fully controlled by that player - all 9
`squares` are filled with the player's counters.
Neither player may play in this `box` after it has been filled.

Another way to control a `box` is to place `five` counters of their counters anywhere in the `box`.
All 9 `squares` are then filled with the player's counters.

The winner is the first player to get a line of three `boxes`, or control any `5` out of the 9 `boxes`.

_Differences from the Original Game_

When a player controls a `box`, rather than filling the whole `box` with their counters,
I like to use the `mega` counter.
The result is the same, but I think the `mega` counters look nicer, and are less fiddly.

""".trimMargin()
)

/**
 * Registers the game under the key super7 with just this one variation.
 */
val super7 = GameType("super7", "Super 7", "super7.png", listOf(normalSuper7Variation))

/**
 * Creates [count] dice in a row, centred horizontally on [x].
 */
private fun dice(count: Int, x: Int, y: Int, startId: Int, name: String = "dice"): List<GameObject> {
    // Objects are collected in order, so ids and names follow the same left-to-right sequence.
    val result = mutableListOf<GameObject>()
    val spacing = 6
    // The whole row is the dice plus the gaps between them; for 2 dice this is 2*60 + 1*6 = 126,
    // so a row centred on x = 720 starts at 720 - 63 = 657.
    val totalWidth = count * diceGrid.itemWidth + (count - 1) * spacing
    // Each die steps along by its width plus the gap, so dice0 sits at 657 and dice1 at 723, with
    // ids startId + i and names name + i.
    for (i in 0 until count) {
        result.add(MultipleGridImageObject(startId + i,
                x - totalWidth / 2 + i * (diceGrid.itemWidth + spacing), y,
                name + i, false, diceGrid,
                0, 6, 0, 0))
    }
    return result
}
