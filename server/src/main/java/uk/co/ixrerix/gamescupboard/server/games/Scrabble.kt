/*
 * Defines the Scrabble game type. It sets up a 15x15 snapping board, a private hand strip below
 * it, and a bag point where every tile starts face down. It also gives the shuffle, deal and take
 * commands that move tiles from that bag into the hand. The board, hand and bag positions are all
 * derived from pieceSize, top and left, so changing one of them moves the others. The tile list is
 * built by mapping each letter to a cell of the tile sheet by its character code. The single
 * variation bundles the tiles with the areas, counter, commands and rules into the exported game
 * type.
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
import uk.co.ixrerix.gamescupboard.server.SpacedVerticalAvatarPositions
import uk.co.ixrerix.gamescupboard.server.commands.DealCommand
import uk.co.ixrerix.gamescupboard.server.commands.ShuffleCommand
import uk.co.ixrerix.gamescupboard.server.commands.TakeCommand
import unnamed.ChangeZOrder

/**
 * pieceSize is both the tile sheet's cell size and the board's snap step, so the 15-square board
 * spans 15 * 34 = 510 pixels each way from (left, top).
 */
private const val pieceSize = 34
private const val top = 10
private const val left = 12

private val avatarPositions = SpacedVerticalAvatarPositions(670, 155, 50)

/**
 * The hand starts 10 pixels below the board: y = 10 + 34 * 15 + 10 = 530. Its height is 34 + 36 =
 * 70, and it is marked PRIVATE, unlike the public play area.
 */
private val handArea = SpecialArea(
    "hand",
    AreaType.PRIVATE,
    x = 0, top + pieceSize * 15 + 10, 500, pieceSize + 36
)

/**
 * Snapping to 34x34 cells lines dropped tiles up with the 15x15 squares of the board.
 */
private val playArea = SpecialArea(
    "playArea",
    AreaType.PUBLIC,
    left, top,
    pieceSize * 15, pieceSize * 15,
    snapToGrid = RectangularSnapToGrid(pieceSize, pieceSize),
    defaultZOrder = ChangeZOrder.TOP,
    cleanOnZOrder = true
)


/**
 * The bag is vertically centred on the hand, at 530 + 70 / 2 = 565, and sits at x 600, to the
 * right of the 500-pixel-wide hand.
 */
private val bagPoint = SpecialPoint("bag", 600, handArea.y + handArea.height / 2)

// NOTE - the order of tiles, letters follows ASCII alphabet.
//        '[' represents the blank tiles, and follows 'Z' in the ASCII table.
private val tiles = Grid("tiles", "scrabbleTiles.png", 7, 4, pieceSize, pieceSize)


private val scrabbleRules = """_Scrabble_

See the [Wikipedia article for details|https://en.wikipedia.org/wiki/Scrabble].

Each player is dealt 7 tiles.

Players takes turns placing tiles on the board in a single horizontal or vertical line.
All tiles in the line(s) must be valid (English) words.

The player takes additional tiles from the bag, to make the total back up to 7.

A player may choose to swap 1 or more of their tiles instead a placing tiles on the board.
No points are awarded, and the game continues to the next player.

The game ends when the bag is empty, and a player has no more tiles left.
This player is awarded a finishing bonus : the total points of all tiles
owned by the other players.
The other players deduct the total of the tiles' points.

The winner is the player with the highest score.
"""

// What follows is a list of all of the tiles, created programmatically.
// It makes use of the fact that 'Grid' objects arrange their images sequentially,
// so an easy mapping exists between letters and image numbers!
private fun scrabbleTiles(objects: MutableList<GameObject>) {
    // Turns a character into a one-element list of (character, count) pairs that putAll accepts;
    // putting the same character twice would replace its earlier count.
    fun Char.freq(frequency: Int): List<Pair<Char, Int>> =
        this.toString().map { it to frequency }

    // The counts below add up to 100 tiles. Any character left out of the map gets no tiles.
    val frequency = mutableMapOf<Char, Int>()
    frequency.putAll('J'.freq(1))
    frequency.putAll('K'.freq(1))
    frequency.putAll('Q'.freq(1))
    frequency.putAll('X'.freq(1))
    frequency.putAll('Z'.freq(1))
    frequency.putAll('['.freq(2)) // Blank tiles
    frequency.putAll('B'.freq(2))
    frequency.putAll('C'.freq(2))
    frequency.putAll('M'.freq(2))
    frequency.putAll('P'.freq(2))
    frequency.putAll('F'.freq(2))
    frequency.putAll('H'.freq(2))
    frequency.putAll('V'.freq(2))
    frequency.putAll('W'.freq(2))
    frequency.putAll('Y'.freq(2))
    frequency.putAll('G'.freq(3))
    frequency.putAll('L'.freq(4))
    frequency.putAll('S'.freq(4))
    frequency.putAll('U'.freq(4))
    frequency.putAll('D'.freq(4))
    frequency.putAll('N'.freq(6))
    frequency.putAll('R'.freq(6))
    frequency.putAll('T'.freq(6))
    frequency.putAll('O'.freq(8))
    frequency.putAll('A'.freq(9))
    frequency.putAll('I'.freq(9))
    frequency.putAll('E'.freq(12))

    var x = 0
    var y = 0
    // Walks all 28 cells of the 7x4 sheet, mapping cell index c to the character 'A' - 1 + c. Cell
    // 0 is the character before 'A' and has no count, cell 1 is 'A', and cell 27 is '['. For
    // example, 'E' is index 5, giving gridX 5 and gridY 0.
    for (charIndex in 0 until 28) {
        val letter = 'A' - 1 + charIndex
        val freq = frequency[letter] ?: 0

        for (f in 0 until freq) {
            x = charIndex % 7
            y = charIndex / 7
            // Each id is the list size before the add, so the ids run 0 to 99 in letter order.
            // Every tile starts face down on the bag, and its back is drawn from cell (0,0), which
            // no letter uses.
            objects.add(
                FlippableImageObject(
                    objects.size,
                    bagPoint.x,
                    bagPoint.y,
                    grid = tiles,
                    gridX = x,
                    gridY = y,
                    backX = 0,
                    backY = 0,
                    faceUp = false
                )
            )
        }
    }
}

/**
 * The playing objects are built once, when this value is initialised. The counter sits 40 pixels
 * above the bag and shares the bag's name, and all three commands draw from bagPoint into
 * handArea.
 */
private val regularScrabble = GameVariation(
    name = "scrabble",
    label = "Scrabble",
    minPlayers = 2,
    maxPlayers = 6,
    grids = listOf(tiles),
    backgroundObjects = listOf(ImageObject(-1, 400, 300, draggable = false, image = "backgrounds/scrabble.png")),
    playingObjects = mutableListOf<GameObject>().apply { scrabbleTiles(this) },
    foregroundObjects = listOf(PieceAtPointCounter(0, x = bagPoint.x, y = bagPoint.y - 40, name = bagPoint.name)),
    specialAreas = listOf(playArea, handArea),
    specialPoints = listOf(bagPoint),
    commands = listOf(
        ShuffleCommand(bagPoint),
        DealCommand(bagPoint, handArea, 51),
        TakeCommand(bagPoint, handArea, 51)
    ),
    commandPrototypes = listOf(
        CommandPrototype("Deal", "deal", listOf("7"), true),
        CommandPrototype("Take", "take"),
        CommandPrototype("Shuffle", "shuffle", isComplete = true)
    ),
    avatarPositions = avatarPositions,
    rules = scrabbleRules
)


/**
 * The exported game type, whose only variation is regularScrabble.
 */
val scrabble = GameType(
    urlName = "scrabble",
    fullDescription = "Scrabble",
    image = "scrabble.png",
    variations = listOf(regularScrabble)
)
