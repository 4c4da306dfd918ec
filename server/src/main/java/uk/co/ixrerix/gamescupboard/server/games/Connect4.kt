/*
 * Defines the Connect 4 game type. It has a purple background, a board image with a public
 * snapping area over it, and two regenerating counter stacks beside the board, one per colour,
 * each with its player's avatar fixed below it. The layout is mirrored about x 400, since 63 and
 * 737 are each 337 pixels from it.
 */
package uk.co.ixrerix.gamescupboard.server.games

import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.RectangularSnapToGrid
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.FixedAvatarPositions
import uk.co.ixrerix.gamescupboard.server.GameType
import uk.co.ixrerix.gamescupboard.server.GameVariation
import uk.co.ixrerix.gamescupboard.server.Vector2i

private val boardWidth = 548
private val left = 63
private val right = 737
private val avatarY = 500

/**
 * Counter points sit 70 pixels above the avatars: 500 - 70 = 430.
 */
private val pointY = avatarY - 70
private val redPoint = SpecialPoint("redCounters", left, pointY)
private val yellowPoint = SpecialPoint("yellowCounters", right, pointY)

/**
 * Grid cells are 72 by 73 pixels: 438 / 73 gives exactly 6 rows, and 507 / 72 gives just over 7
 * columns.
 */
private val boardArea = SpecialArea("boardArea", AreaType.PUBLIC, x = 149, y = 83, width = 507, height = 438,
        snapToGrid = RectangularSnapToGrid(72, 73))

/**
 * Two counters of each colour share one point, with ids 0 to 3, and each sets regen. The board
 * image is listed as a foreground object, not a background one.
 */
private val normalConnect4Variation = GameVariation("connect4", "Connect 4", 2, 2,
        grids = listOf(),
        backgroundObjects = listOf(ImageObject(-1, 400, 300, null, false, "backgrounds/purple.jpg")),
        playingObjects = listOf(
                ImageObject(0, redPoint.x, redPoint.y, null, false, "connect4Red.png").apply { regen = true },
                ImageObject(1, redPoint.x, redPoint.y, null, false, "connect4Red.png").apply { regen = true },
                ImageObject(2, yellowPoint.x, yellowPoint.y, null, false, "connect4Yellow.png").apply { regen = true },
                ImageObject(3, yellowPoint.x, yellowPoint.y, null, false, "connect4Yellow.png").apply { regen = true }
        ),
        foregroundObjects = listOf(ImageObject(-2, 400, 300, null, false, "connect4Board.png")),
        specialAreas = listOf(boardArea),
        specialPoints = listOf(redPoint, yellowPoint),
        avatarPositions = FixedAvatarPositions(listOf(Vector2i(left, avatarY), Vector2i(right, avatarY))),
        playerColors = listOf(GameVariation.red, GameVariation.yellow))

/**
 * Groups the standard variation with gomoku under one game type.
 */
val connect4 = GameType("connect4", "Connect 4", "connect4.png",
        listOf(normalConnect4Variation, gomoku))
