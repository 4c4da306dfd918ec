/*
 * Views for two kinds of table object. One is a player's name on a rounded box in the player's
 * colour, rebuilt to fit whenever the name or private count changes. The other is a count of the
 * pieces at a named point. Both centre their content on the view's origin, so the view's x and y
 * mark the middle. The avatar's hit test uses the box's size around that position, while the
 * counter never reports a touch.
 */
package uk.co.ixrerix.gamescupboard.client.view

import com.soywiz.korge.view.RoundRect
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.addTo
import com.soywiz.korge.view.position
import com.soywiz.korim.color.RGBA
import com.soywiz.korma.geom.Point
import uk.co.ixrerix.gamescupboard.client.avatarBorderColor
import uk.co.ixrerix.gamescupboard.client.avatarTextColor

/**
 * A player's name in the player's colour, with the number of private pieces the player holds.
 */
class AvatarView(id: Int, val playerId: Int, private val color: RGBA) : GameObjectView(id) {

    /**
     * A zero-sized placeholder until the first update replaces it.
     */
    private var background = RoundRect(0.0, 0.0, 6.0).addTo(this)
    private val label = Text("", color = avatarTextColor).addTo(this)

    fun update(name: String, privateCount: Int) {
        // "Ann" holding 1 piece reads "Ann (1)"; a count of 0 shows the name alone.
        label.text = if (privateCount > 0) "$name ($privateCount)" else name
        label.position(-label.width / 2, -label.height / 2)
        background.removeFromParent()
        // Rebuilt rather than resized, with 6 pixels of padding on each side and 4 above and
        // below. A 40 by 16 label gives a 52 by 24 box at (-26, -12).
        background = RoundRect(label.width + 12, label.height + 8, 6.0, fill = color, stroke = avatarBorderColor, strokeThickness = 1.0)
            .position(-label.width / 2 - 6, -label.height / 2 - 4)
        // Index 0 draws the box behind the label.
        addChildAt(background, 0)
    }

    /**
     * A box 52 wide at x 400 is touched for x from 374 to 426.
     */
    override fun isTouching(point: Point) =
        point.x >= x - background.width / 2 && point.x <= x + background.width / 2 &&
            point.y >= y - background.height / 2 && point.y <= y + background.height / 2
}

/**
 * The number of pieces lying on the special point called [pointName].
 */
class PieceAtPointCounterView(id: Int, val pointName: String) : GameObjectView(id) {

    private val label = Text("0", 14.0).addTo(this)

    fun update(count: Int) {
        label.text = "$count"
        label.position(-label.width / 2, -label.height / 2)
    }

    /**
     * False for every point, so the counter never counts as hit.
     */
    override fun isTouching(point: Point) = false
}
