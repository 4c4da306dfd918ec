package uk.co.ixrerix.gamescupboard.server

data class Vector2i(val x: Int, val y: Int)

/**
 * Where the avatar of the player in seat [playerId] (counted from 1) stands, out of [seatCount].
 * The table is 800 by 600.
 */
interface AvatarPositions {
    fun position(playerId: Int, seatCount: Int): Vector2i
}

/**
 * One position per seat, in seat order. [extras] are kept as the variations give them.
 */
class FixedAvatarPositions(val positions: List<Vector2i>, val extras: List<Int> = listOf()) : AvatarPositions {
    override fun position(playerId: Int, seatCount: Int) = positions[(playerId - 1) % positions.size]
}

/**
 * Seats spread evenly across the width, at height [y].
 */
class HorizontalAvatarPositions(val y: Int) : AvatarPositions {
    override fun position(playerId: Int, seatCount: Int) = Vector2i(800 * (2 * playerId - 1) / (2 * seatCount), y)
}

/**
 * The first half of the seats along the [top], left to right, the rest along the [bottom], right to
 * left, round the table; neighbours are [spacing] apart.
 */
class TopAndBottomAvatarPositions(val top: Int, val bottom: Int, val spacing: Int) : AvatarPositions {
    override fun position(playerId: Int, seatCount: Int): Vector2i {
        val topCount = (seatCount + 1) / 2
        return if (playerId <= topCount) {
            Vector2i(400 + (2 * playerId - 1 - topCount) * spacing / 2, top)
        } else {
            val bottomCount = seatCount - topCount
            Vector2i(400 - (2 * (playerId - topCount) - 1 - bottomCount) * spacing / 2, bottom)
        }
    }
}

/**
 * Seats up the left side at [x], the height cut into [rows]: seat 1 lowest.
 */
class VerticalAvatarPositions(val x: Int, val rows: Int) : AvatarPositions {
    override fun position(playerId: Int, seatCount: Int) = Vector2i(x, 600 - 600 * playerId / rows)
}

/**
 * Seats down a column at [x], from [top], [spacing] apart.
 */
class SpacedVerticalAvatarPositions(val x: Int, val top: Int, val spacing: Int) : AvatarPositions {
    override fun position(playerId: Int, seatCount: Int) = Vector2i(x, top + (playerId - 1) * spacing)
}
