/*
 * Builds the Hex game type with one two-player variation. Two red and two blue counters begin on
 * supply points at opposite corners. The board image sits over a khaki background, and a public
 * area snaps dropped counters with HexSnap. The points, area and avatar positions defined here are
 * passed only to normalHexVariation, which the exported hex type wraps.
 */
package uk.co.ixrerix.gamescupboard.server.games

import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.HexSnap
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.FixedAvatarPositions
import uk.co.ixrerix.gamescupboard.server.GameType
import uk.co.ixrerix.gamescupboard.server.GameVariation
import uk.co.ixrerix.gamescupboard.server.Vector2i

/**
 * Red supply sits at the upper right and blue at the lower left; every counter of a colour starts
 * on that colour's point.
 */
private val redPoint = SpecialPoint("redCounters", 737, 195)
private val bluePoint = SpecialPoint("blueCounters", 63, 405)

/**
 * Read as left, top, width and height, the area spans x 7 to 807 and y 67 to 604, nearly the whole
 * table.
 */
private val hexArea = SpecialArea("hexGrid", AreaType.PUBLIC, 7, 67, 800, 537, HexSnap(49.3, 42.7))

private val backgrounds = listOf(
    ImageObject(-1, 400, 300, draggable = false, image = "backgrounds/khaki.jpg"),
    ImageObject(-2, 400, 300, draggable = false, image = "hexBoard.png"),
)

/**
 * Two counters per colour with ids 0 to 3, kept apart from the background ids -1 and -2.
 */
private val redStone0 = ImageObject(0, redPoint.x, redPoint.y, image = "hexRed.png").also { it.regen = true }
private val redStone1 = ImageObject(1, redPoint.x, redPoint.y, image = "hexRed.png").also { it.regen = true }
private val blueStone2 = ImageObject(2, bluePoint.x, bluePoint.y, image = "hexBlue.png").also { it.regen = true }
private val blueStone3 = ImageObject(3, bluePoint.x, bluePoint.y, image = "hexBlue.png").also { it.regen = true }

/**
 * Each avatar position sits near a supply point: (730, 100) above red at (737, 195), and (70, 500)
 * below blue at (63, 405).
 */
private val positions = FixedAvatarPositions(
    listOf(Vector2i(730, 100), Vector2i(70, 500)),
    listOf(0, 2)
)

val normalHexVariation = GameVariation(
    "hex", "Hex",
    2, 2,
    grids = emptyList(),
    backgroundObjects = backgrounds,
    playingObjects = listOf(redStone0, redStone1, blueStone2, blueStone3),
    specialAreas = listOf(hexArea),
    specialPoints = listOf(redPoint, bluePoint),
    avatarPositions = positions
)

/**
 * The type and its only variation share the id "hex".
 */
val hex = GameType("hex", "Hex", "hex.png", listOf(normalHexVariation))
