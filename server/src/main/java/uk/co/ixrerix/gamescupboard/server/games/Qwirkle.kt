/*
 * Builds the Qwirkle game type. A bag point holds 108 face-down tiles cut from one sprite grid,
 * with a counter beside it. A private hand strip runs along the bottom and a public snapping play
 * area fills the rest. Shuffle, deal and take commands all work from the same bag point, and deal
 * and take deliver into the same hand area. Command prototypes offer these actions to players,
 * with deal prefilled to six tiles. All of these values are passed only to regularQwirkle, the
 * sole variation of the exported qwirkle type.
 */
package uk.co.ixrerix.gamescupboard.server.games

import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.CommandPrototype
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.Grid
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.PieceAtPointCounter
import uk.co.ixrerix.gamescupboard.common.RectangularSnapToGrid
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.GameType
import uk.co.ixrerix.gamescupboard.server.GameVariation
import uk.co.ixrerix.gamescupboard.server.HorizontalAvatarPositions
import uk.co.ixrerix.gamescupboard.server.commands.DealCommand
import uk.co.ixrerix.gamescupboard.server.commands.ShuffleCommand
import uk.co.ixrerix.gamescupboard.server.commands.TakeCommand

import unnamed.ChangeZOrder

/**
 * The tile size sets both the play area's 24 by 24 snap grid and the cell size of the pieces
 * sprite grid, so the tiles line up with the snap.
 */
private val pieceSize = 24
private val margin = 10
/**
 * Left is 10 and top reuses margin, so the play area's corner is at (10, 10).
 */
private val left = 10
private val top = margin

private val bagPoint = SpecialPoint("bag", 101, 579)
private val avatarPositions = HorizontalAvatarPositions(26)

/**
 * The hand's top is 540 + 20 = 560 and its height is 40, so it spans y 560 to 600 and x 150 to
 * 800.
 */
private val handArea = SpecialArea("hand", AreaType.PRIVATE, 150, 540 + 20, 650, 40)

// The play area fills the space above the player's hand.
private val playArea = SpecialArea(
    "tileGrid",
    AreaType.PUBLIC,
    left, top,
    800,
    590 - handArea.height,
    RectangularSnapToGrid(pieceSize, pieceSize),
    ChangeZOrder.TOP,
    snapRotation = false
)
/**
 * Seven columns by six rows: column 0 serves as every tile's back, columns 1 to 6 hold the shapes,
 * and each row holds one colour, as createTiles indexes them.
 */
private val pieces = Grid("pieces", "rummyCrossPieces.png", 7, 6, pieceSize, pieceSize)

private val rules = """_Qwirkle_

See the [Wikipedia article for details|https://en.wikipedia.org/wiki/Qwirkle].

Each player is dealt 6 tiles.
The player with the highest number of same-colour, or same-shape tiles goes first.

Each player takes turns placing tiles on the board in a single horizontal or vertical line.
All tiles in the line(s) formed must be the same colour or the same shape, with no duplicates.

Points are awarded based on the length of the lines created or extended.
A bonus of 6 points are awarded for lines of length 6 (the maximum possible length).
Unlike scrabble, there is no bonus for using all of your tiles.

The player takes additional tiles from the bag, to make the total back up to 6.

A player may choose to swap 1 or more of their tiles instead a placing tiles on the board.
No points are awarded, and the game continues to the next player.

The game ends when the bag is empty, and a player has no more tiles left.
This player is awarded a finishing bonus : the total number of tiles
owned by all other players.

The winner is the player with the highest score.
"""

/**
 * Three copies of 6 shapes times 6 colours give 108 tiles, all starting face down on the bag
 * point.
 */
private fun createTiles(): List<GameObject> {
    val result = mutableListOf<GameObject>()

    // Ids rise in creation order, so the first set takes 0 to 35, the second 36 to 71 and the
    // third 72 to 107.
    var id = 0

    repeat(3) {
        repeat(6) { shape ->
            repeat(6) { color ->
                result.add(
                    FlippableImageObject(
                        id++, bagPoint.x, bagPoint.y,
                        grid = pieces, gridX = shape + 1, gridY = color,
                        backX = 0, backY = 0, faceUp = false
                    )
                )
            }
        }
    }
    return result
}

/**
 * The counter in foregroundObjects sits 30 units right of the bag and is given the bag point's
 * name. Deal and take both move tiles from bagPoint into handArea. The Deal prototype's "6"
 * matches the six-tile hand described in the rules.
 */
private val regularQwirkle = GameVariation(
    "qwirkle", "Qwirkle",
    2, 6,
    grids = listOf(pieces),
    backgroundObjects = listOf(ImageObject(-1, 400, 300, draggable = false, image = "backgrounds/rummyCross.jpg")),
    playingObjects = createTiles(),
    foregroundObjects = listOf(PieceAtPointCounter(0, bagPoint.x + 30, bagPoint.y, bagPoint.name)),
    specialAreas = listOf(playArea, handArea),
    specialPoints = listOf(bagPoint),
    commands = listOf(
        ShuffleCommand(bagPoint),
        DealCommand(bagPoint, handArea, 50),
        TakeCommand(bagPoint, handArea, 50)
    ),
    commandPrototypes = listOf(
        CommandPrototype("Deal", "deal", listOf("6"), true),
        CommandPrototype("Take", "take"),
        CommandPrototype("Shuffle", "shuffle", isComplete = true)
    ),
    avatarPositions = avatarPositions,
    rules = rules
)

/**
 * The type offers only the regular variation, and its id matches that variation's id.
 */
val qwirkle = GameType("qwirkle", "Qwirkle", "rummyCross.png", listOf(regularQwirkle))
