/*
 * Builds the chess-board game type and its four variations as fixed data. Board geometry constants
 * feed a public snap-to-grid board area, and two generator functions lay out the starting pieces
 * square by square. Regular chess is the base. The Seirawan and duck variations reuse its grids,
 * backgrounds, area and mirror settings, and append extra pieces whose ids continue from the base
 * piece count. Draughts reuses the backgrounds and board area but builds its own counters,
 * including regenerating spares at two side points. File-level values are initialised in file
 * order, so each must stay below every value it reads.
 */
package uk.co.ixrerix.gamescupboard.server.games

import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.Grid
import uk.co.ixrerix.gamescupboard.common.GridImageObject
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.RectangularSnapToGrid
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.common.TextObject
import uk.co.ixrerix.gamescupboard.server.GameType
import uk.co.ixrerix.gamescupboard.server.GameVariation
import uk.co.ixrerix.gamescupboard.server.VerticalAvatarPositions

import unnamed.ChangeZOrder

/**
 * Square size in pixels; every piece position and the board area are whole or half multiples of
 * it.
 */
private val snapX = 49
private val snapY = 49

private val left = 204
private val top = 104
/**
 * Bottom edge of the board: 104 + 8 * 49 = 496.
 */
private val bottom = top + 8 * snapY

/**
 * Covers exactly the 8 by 8 squares from (204, 104), 392 pixels each way, so snapping lands pieces
 * on square centres.
 */
private val boardArea = SpecialArea("chessBoard", AreaType.PUBLIC, left, top, 8 * snapX, 8 * snapY, RectangularSnapToGrid(snapX, snapY), ChangeZOrder.BOTTOM)

/**
 * The piece generator reads this, so it must be declared above regularChess; otherwise it is still
 * unset when chessPieces() runs during file initialisation.
 */
private val chessPieces = Grid("chessPieces", "chessPieces.png", 8, 2, 46, 50)

/**
 * The base setup. chessPieces() gives its playing objects ids 0 to 31, and the other chess
 * variations number their extra pieces from that count.
 */
private val regularChess = GameVariation("chess", "Chess", 2, 2,
        grids = listOf(chessPieces),
        backgroundObjects = listOf(
                ImageObject(-1, 400, 300, null, false, "backgrounds/khaki.jpg"),
                ImageObject(-2, 400, 300, null, false, "chessBoard.jpg")),
        playingObjects = chessPieces(),
        specialAreas = listOf(boardArea),
        specialPoints = listOf(),
        avatarPositions = VerticalAvatarPositions(70, 3),
        mirrorX = 400,
        mirrorY = 300,
        playerColors = listOf(GameVariation.chessBlack, GameVariation.chessWhite))

/**
 * Adds four off-board pieces with ids 32 to 35, using grid columns 6 and 7. Row 1 pieces sit above
 * the board at y 30 and row 0 pieces below it at y 570.
 */
private val seirawanChess = GameVariation("seirawan", "Seirawan Chess", 2, 2,
        grids = regularChess.grids,
        backgroundObjects = regularChess.backgroundObjects,
        playingObjects = regularChess.playingObjects + listOf(
                // The extra pieces, placed off the board
                GridImageObject(regularChess.playingObjects.size, 350, 30, null, false, chessPieces, 6, 1),
                GridImageObject(regularChess.playingObjects.size + 1, 450, 30, null, false, chessPieces, 7, 1),
                GridImageObject(regularChess.playingObjects.size + 2, 350, 570, null, false, chessPieces, 6, 0),
                GridImageObject(regularChess.playingObjects.size + 3, 450, 570, null, false, chessPieces, 7, 0)
        ),
        specialAreas = regularChess.specialAreas,
        specialPoints = listOf(),
        avatarPositions = regularChess.avatarPositions,
        rules = """The normal rules of chess apply. However, when you first move each piece
(`Rook`, `Knight`, `Bishop`, `Queen` or `King`), you may additionally place the `Hawk` or `Elephant`
in the newly vacated square.

If you move all of your pieces without placing either (or both) of the extra pieces,
you lose that right.

_The Elephant_

Moves as a `Rook` or a `Knight`.        
Also known as a `Chancellor` or `Empress`.

_The Hawk_

Moves as a `Bishop` or `Knight`.
Also known as an `Archbishop` or `Princess`.

Read about [Seirawan Chess on Wikipedia|https://en.wikipedia.org/wiki/Capablanca_chess#Seirawan_chess].

_Similar Variations_

`Seirawan Chess` is similar to [Capablanca Chess|https://en.wikipedia.org/wiki/Capablanca_chess]`.
Capablanca Chess is played on a 10x8 board,
with no pieces in hand. The `Archbishop` and `Chancellor` are situated next to the rooks.

`Birds Chess` is the same a `Capablanca`, but with the `Archbishop` and `Chancellor` placed next to
the `King` and `Queen`.""",
        mirrorX = regularChess.mirrorX,
        mirrorY = regularChess.mirrorY,
        playerColors = regularChess.playerColors)

/**
 * The duck takes id 32, directly after the standard pieces. It starts at (100, 300), left of the
 * board edge at x 204. specialPoints copies regular chess's empty list.
 */
private val duckChess = GameVariation("duckChess", "Duck Chess", 2, 2,
        grids = regularChess.grids,
        backgroundObjects = regularChess.backgroundObjects,
        playingObjects = regularChess.playingObjects + listOf(ImageObject(regularChess.playingObjects.size, 100, 300, null, false, "chessDuck.png")),
        specialAreas = regularChess.specialAreas,
        specialPoints = regularChess.specialPoints,
        avatarPositions = regularChess.avatarPositions,
        rules = """A move consists of two parts. First move a `regular` chess piece, then move the `duck`.
It is illegal to move the duck before moving a `regular` piece. It's a `fowl` move!

The `duck` can be placed on any unoccupied square (but it _must_ be moved).

Regular chess pieces cannot move through the `duck`, or land on the same square as the `duck`.
As with regular pieces, the Knight can jump over (or around) the `duck`.

The rules of `Check` and `Checkmate` do not apply. You can move your king into check.
You can castle through check.

To win the game, take your opponent's King.
In the event of `stalemate`, the player unable to move is the victor.

_Quacktics_

In the early game, position the `duck` to prevent your opponent developing.
e.g. block the `Pawn` that opens up a `Bishop`.

Use the `duck` to block your opponent's `King`.
If your `King` has only 1 escape square, beware of `smothered duck mate`.

Place the `duck` where you do _not_ want it on your next turn. Your opponent is forced to move it elsewhere.

Long range pieces (`Queen`, `Rook`, `Bishop`) do not defend well, because the duck can be placed between them
and the piece they are defending.
Therefore the `Knight` may be stronger than the `Bishop`.

Build up multiple threats; the `duck` can't defend again all of them!

Watch Eric Rosen's journey from `novice` to `grand duck wrangler` on
[YouTube|https://www.youtube.com/watch?v=BqvYsPAufB8&list=PLdT3OotRiHJnOXq9TcNJh_xfOvBXncNcP]
""",

        mirrorX = regularChess.mirrorX,
        mirrorY = regularChess.mirrorY,
        playerColors = regularChess.playerColors
)

private val draughtsPieces = Grid("draughtsPieces", "draughtsPieces.png", 4, 1, 46, 46)

/**
 * Each spare point sits midway between the board's right edge (204 + 392 = 596) and x 800: (596 +
 * 800) / 2 = 698, at y 200 and y 400.
 */
private val redPoint = SpecialPoint("redCounters", (boardArea.x + boardArea.width + 800) / 2, 200)
private val bluePoint = SpecialPoint("blueCounters", (boardArea.x + boardArea.width + 800) / 2, 400)

/**
 * draughtsPieces(1) numbers from 1, so the 24 board counters take ids 1 to 24 and the four spares
 * take 25 to 28. The hint text continues the negative ids of the backgrounds with -3.
 */
private val draughts = GameVariation("draughts", "Draughts", 2, 2,
        grids = listOf(draughtsPieces),
        backgroundObjects = regularChess.backgroundObjects + listOf(TextObject(-3, 400, 560, null, false, "Double-Click a piece to create a King")),
        playingObjects = draughtsPieces(1),
        specialAreas = regularChess.specialAreas,
        specialPoints = listOf(redPoint, bluePoint),
        avatarPositions = regularChess.avatarPositions,
        mirrorX = regularChess.mirrorX,
        mirrorY = regularChess.mirrorY)

/**
 * The only public value here: the four variations, in the listed order, under one game type.
 */
val chess = GameType("chessAndDraughts", "Chess & Draughts", "chessBoard.jpg",
        listOf(regularChess, duckChess, seirawanChess, draughts))


/**
 * Adds four objects per file, 32 in all. Two are pawns (grid column 5) on the second and seventh
 * ranks, and two are back-rank pieces. Grid row 1 pieces go at the top and row 0 pieces at the
 * bottom. Ids rise by one from startIndex, so the default 0 gives 0 to 31.
 */
private fun chessPieces(startIndex: Int = 0): List<GameObject> {
    val result = mutableListOf<GameObject>()
    var id = startIndex
    for (tx in 0 until 8) {
        // Square centre for column tx: with tx = 0 it is 204 + 24 = 228, and with tx = 7 it is 228
        // + 343 = 571.
        val x = left + snapX / 2 + snapX * tx

        // Grid column of the back-rank piece for each file. Both sides use the same entry, so
        // their back ranks match file for file, and the table is symmetric except at positions 3
        // and 4.
        val pieceGX = arrayOf(2, 4, 3, 1, 0, 3, 4, 2)[tx]

        // Pawn rows: 104 + 49 + 24 = 177 near the top, and 496 - 49 - 24 = 423 near the bottom.
        result.add(GridImageObject(id++, x, top + snapY + snapY / 2, null, false, chessPieces, 5, 1))
        result.add(GridImageObject(id++, x, bottom - snapY - snapY / 2, null, false, chessPieces, 5, 0))
        // Back ranks sit half a square inside each edge: 104 + 24 = 128 at the top and 496 - 24 =
        // 472 at the bottom.
        result.add(GridImageObject(id++, x, top + snapY / 2, null, false, chessPieces, pieceGX, 1))
        result.add(GridImageObject(id++, x, bottom - snapY / 2, null, false, chessPieces, pieceGX, 0))
    }
    return result
}


/**
 * Places 12 counters per side on alternate squares of the three rows nearest each edge, then two
 * regenerating spares at each side point. Each top-side counter is paired with one at the position
 * mirrored through the board centre, using grid columns 2 and 3 instead of 0 and 1. Ids run
 * consecutively from startIndex.
 */
private fun draughtsPieces(startIndex: Int = 0): List<GameObject> {
    val result = mutableListOf<GameObject>()
    var id = startIndex
    for (y in 0 until 3) {
        // Row 1 starts one column earlier so the counters stay on alternating squares: rows 0 and
        // 2 use columns 1, 3, 5 and 7, and row 1 uses 0, 2, 4 and 6.
        val start = if (y == 1) {
            0
        } else {
            1
        }
        val end = if (y == 1) {
            6
        } else {
            7
        }

        for (x in start..end step 2) {

            result.add(FlippableImageObject(id++,
                    boardArea.x + x * snapX + snapX / 2,
                    boardArea.y + y * snapY + snapY / 2,
                    grid = draughtsPieces,
                    gridX = 0, gridY = 0,
                    backX = 1,
                    faceUp = true))

            // Point reflection of the counter above through the board centre. Column 1, row 0
            // gives (277, 128) above and (204 + 392 - 49 - 24, 104 + 392 - 24) = (523, 472) here.
            result.add(FlippableImageObject(id++,
                    boardArea.x + boardArea.width - x * snapX - snapX / 2,
                    boardArea.y + boardArea.height - y * snapY - snapY / 2,
                    grid = draughtsPieces,
                    gridX = 2, gridY = 0,
                    backX = 3,
                    faceUp = true))
        }
    }
    // Spare pieces, which regenerate when taken from the special points
    for (i in 0 until 2) {
        // Spares at the red point use grid columns 0 and 1, matching the top-side counters.
        result.add(FlippableImageObject(id++, redPoint.x, redPoint.y, grid = draughtsPieces,
                gridX = 0, gridY = 0,
                backX = 1,
                faceUp = true).apply { regen = true })
    }
    for (i in 0 until 2) {
        // Spares at the blue point use grid columns 2 and 3, matching the mirrored bottom-side
        // counters.
        result.add(FlippableImageObject(id++, bluePoint.x, bluePoint.y, grid = draughtsPieces,
                gridX = 2, gridY = 0,
                backX = 3,
                faceUp = true).apply { regen = true })
    }
    return result
}
