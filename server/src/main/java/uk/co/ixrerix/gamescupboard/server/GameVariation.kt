/*
 * Describes one playable variation of a game as an immutable value: player limits, layered object
 * lists, grids, areas, commands, avatar positions, rules, options and colours. The copy helpers
 * return a new variation that differs only in its playing objects. Players get colours from a
 * cycling palette and spectators get one fixed colour, both defaulting to constants in the
 * companion object.
 */
package uk.co.ixrerix.gamescupboard.server

import uk.co.ixrerix.gamescupboard.common.CommandButton
import uk.co.ixrerix.gamescupboard.common.CommandPrototype
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.Grid
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.commands.Command

/**
 * Each game may have many variations.
 */
data class GameVariation(
    val name: String,
    val label: String,
    val minPlayers: Int,
    val maxPlayers: Int,
    val bgColor: String = "",
    /**
     * A list of [Grid] for this variation.
     */
    val grids: List<Grid> = listOf(),
    val backgroundObjects: List<GameObject>,
    val playingObjects: List<GameObject>,
    val foregroundObjects: List<GameObject> = listOf(),
    val specialAreas: List<SpecialArea> = listOf(),
    val specialPoints: List<SpecialPoint> = listOf(),
    val commands: List<Command> = listOf(),
    val commandPrototypes: List<CommandPrototype> = listOf(),
    val draggableAvatars: Boolean = true,
    val avatarPositions: AvatarPositions,
    val rules: String = "",
    val options : List<VariationOption> = listOf(),
    val buttons: List<CommandButton> = listOf(),
    val mirrorX: Int = 0,
    val mirrorY: Int = 0,
    val playerColors: List<String> = listOf(red, blue, orange, yellow, green, magenta),
    val scoreSheetHasBidColumn : Boolean = false

) {

    /**
     * A different set of Objects for the playing field.
     */
    fun differentPlayingObjects(playingObjects: List<GameObject>) = GameVariation(
        name,
        label,
        minPlayers,
        maxPlayers,
        bgColor,
        grids,
        backgroundObjects,
        playingObjects,
        foregroundObjects,
        specialAreas,
        specialPoints,
        commands,
        commandPrototypes,
        draggableAvatars,
        avatarPositions,
        rules,
        options,
        buttons,
        mirrorX,
        mirrorY,
        playerColors,
        this.scoreSheetHasBidColumn
    )

    /**
     * A different set of Objects for the playing field, which are a combination of [playingObjects],
     * plus [extras].
     */
    fun extraPlayingObjects(extras: List<GameObject>) = differentPlayingObjects(this.playingObjects + extras)

    /**
     * Spectators share a single color; players cycle through [playerColors].
     */
    fun playerColor(id: Int, isSpectator: Boolean): String {
        // Adding size before subtracting one turns the 1-based id into a 0-based index that wraps.
        // With the six default colours, id 1 gives (1+5)%6 = 0 (red), id 6 gives 5 (magenta) and
        // id 7 wraps back to red. An empty playerColors list makes the modulo throw
        // ArithmeticException.
        return if (isSpectator) spectatorColor
        else {
            // id is counted from 1, not 0!
            playerColors[(id + playerColors.size - 1) % playerColors.size]
        }
    }

    /**
     * Compile-time string constants, so they can serve as default arguments in the constructor
     * above.
     */
    companion object {
        const val spectatorColor = "#cec"

        /**
         * These six, in this order, form the default playerColors palette; spectatorColor is kept
         * out of it.
         */
        const val red = "#c6493e"
        const val blue = "#465bc9"
        const val orange = "#c82"
        const val yellow = "#e4ea50"
        const val green = "#282"
        const val magenta = "#828"

        /**
         * Not in the default palette; a variation passes these explicitly through playerColors.
         */
        const val chessBlack = "#6e645b"
        const val chessWhite = "#efd5ba"

    }

}
