/*
 * Sets up a two-player Gomoku table. A board is drawn from two background images, and one black
 * and one white stone sit on their named supply points. A public play area snaps stones to a grid
 * the size of a stone. The points, area, avatar positions and rules text all feed into the single
 * gomoku GameVariation at the end, so each value defined here reaches play only through that
 * variation.
 */
package uk.co.ixrerix.gamescupboard.server.games

import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.RectangularSnapToGrid
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.FixedAvatarPositions
import uk.co.ixrerix.gamescupboard.server.GameVariation
import uk.co.ixrerix.gamescupboard.server.Vector2i

import unnamed.ChangeZOrder

/**
 * Used as both the column and the row spacing of the play area's snap grid, so a stone dropped in
 * the area lands on 22-unit steps.
 */
private val stoneSize = 22
private val left = 40
private val top = 40

/**
 * Each stone object starts at its point's coordinates, and both points are also passed to the
 * variation as special points.
 */
private val blackPoint = SpecialPoint("blackStones", 710, 140)
private val whitePoint = SpecialPoint("whiteStones", 710, 460)

private val avatarPositions = FixedAvatarPositions(
    listOf(Vector2i(710, 100), Vector2i(710, 500)),
    listOf(2, 0)
)

/**
 * The numbers are left, top, width and height, so the area runs from x 191 to 609 (191 + 418) and
 * from y 91 to 549 (91 + 458).
 */
private val playArea = SpecialArea(
    "tileGrid", AreaType.PUBLIC, 191, 91, 418, 458,
    RectangularSnapToGrid(stoneSize, stoneSize), ChangeZOrder.TOP
)


// region RULES

val gomokuRules =
    """_Gomoku_

Gomoku is played on a Go board, but is very similar to Connect 4 (without gravity).

Players take it in turns to place a stone on any unoccupied intersection.

The aim of the game is to create a line of 5 stones either
horizontally, vertically or diagonally.
In some variations, the line must be _exactly_ 5 stone long,
but in others, lines of 6 or more are also winning.

If the board is filled, so that no winning lines are possible,
the game is a draw.

For more information, see the [Wikipedia article|https://en.wikipedia.org/wiki/Gomoku].
"""

// endregion RULES

private val backgrounds = listOf(
    ImageObject(-1, 400, 300, draggable = false, image = "backgrounds/khaki.jpg"),
    ImageObject(-2, 400, 300, draggable = false, image = "goBoard.jpg")
)


/**
 * Only one object of each colour is created, with ids 0 and 1, apart from the negative ids -1 and
 * -2 that the background images use.
 */
private val blackStone = ImageObject(0, blackPoint.x, blackPoint.y, image = "goStoneBlack.png").also { it.regen = true }

private val whiteStone = ImageObject(1, whitePoint.x, whitePoint.y, image = "goStoneWhite.png").also { it.regen = true }

/**
 * Grids is empty because both stones use whole image files rather than cells cut from a grid
 * image.
 */
val gomoku = GameVariation(
    "gomoku", "Gomoku",
    2, 2,
    grids = emptyList(),
    backgroundObjects = backgrounds,
    playingObjects = listOf(blackStone, whiteStone),
    specialAreas = listOf(playArea),
    specialPoints = listOf(blackPoint, whitePoint),
    avatarPositions = avatarPositions,
    rules = gomokuRules
)
