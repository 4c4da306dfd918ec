package uk.co.ixrerix.gamescupboard.common

import kotlinx.serialization.Serializable
import unnamed.ChangeZOrder
import kotlin.math.roundToInt

/**
 * An image sheet of [across] by [down] cells, each [itemWidth] by [itemHeight]. Cells are numbered
 * row by row.
 */
@Serializable
data class Grid(
    val name: String,
    val path: String,
    val across: Int,
    val down: Int,
    val itemWidth: Int,
    val itemHeight: Int
)

@Serializable
enum class AreaType { PRIVATE, PUBLIC }

@Serializable
data class SpecialArea(
    val name: String,
    val areaType: AreaType,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val snapToGrid: SnapToGrid? = null,
    val defaultZOrder: ChangeZOrder = ChangeZOrder.TOP,
    val snapRotation: Boolean = true,
    val cleanOnZOrder: Boolean = false
) {
    fun contains(x: Int, y: Int) = x >= this.x && y >= this.y && x < this.x + width && y < this.y + height
}

/**
 * Where a piece dropped at (x, y) inside [area] settles.
 */
@Serializable
sealed class SnapToGrid {
    abstract fun snap(area: SpecialArea, x: Int, y: Int): Pair<Int, Int>
}

/**
 * The centre of the [width] by [height] cell that holds the point, cells counted from the area's
 * top left.
 */
@Serializable
class RectangularSnapToGrid(val width: Int, val height: Int) : SnapToGrid() {
    override fun snap(area: SpecialArea, x: Int, y: Int) = Pair(
        area.x + Math.floorDiv(x - area.x, width) * width + width / 2,
        area.y + Math.floorDiv(y - area.y, height) * height + height / 2
    )
}

/**
 * The nearest centre of a hex grid whose rows lie [dy] apart, with [dx] between neighbours in a
 * row; odd rows are shifted by half of [dx].
 */
@Serializable
class HexSnap(val dx: Double, val dy: Double) : SnapToGrid() {
    override fun snap(area: SpecialArea, x: Int, y: Int): Pair<Int, Int> {
        val row = ((y - area.y) / dy).toInt()
        return (row - 1..row + 1).map { r ->
            val shift = if (r % 2 == 0) 0.0 else dx / 2
            val cx = area.x + shift + ((x - area.x - shift) / dx).roundToInt() * dx
            Pair(cx, area.y + r * dy)
        }.minBy { (cx, cy) -> (cx - x) * (cx - x) + (cy - y) * (cy - y) }
            .let { (cx, cy) -> Pair(cx.roundToInt(), cy.roundToInt()) }
    }
}

/**
 * A named point of the table, such as a deck. A piece dropped on it takes [changeZOrder], and a
 * random rotation of up to [changeRotation] degrees either way; [faceUp], when set, turns it.
 */
@Serializable
data class SpecialPoint(
    val name: String,
    val x: Int,
    val y: Int,
    val faceUp: Boolean? = null,
    val changeZOrder: ChangeZOrder = ChangeZOrder.TOP,
    val changeRotation: Int = 0
) {
    fun contains(x: Int, y: Int) = x == this.x && y == this.y
}

@Serializable
data class Player(val id: Int, var name: String)

@Serializable
data class CommandInfo(
    val name: String,
    val description: String,
    val minParameters: Int = 0,
    /**
     * 0 for no upper limit.
     */
    val maxParameters: Int = 0,
    val parameters: List<String> = listOf()
)

/**
 * A command ready to run, or to be finished in the chat input when it is not [isComplete].
 */
@Serializable
data class CommandPrototype(
    val label: String,
    val commandName: String,
    val parameters: List<String> = listOf(),
    val isComplete: Boolean = false
)

@Serializable
data class CommandButton(val label: String, val prototype: CommandPrototype, val x: Int, val y: Int)
