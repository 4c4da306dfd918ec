/*
 * Draws a text label centred on its position, on a background chosen by style. When cyclicText is
 * given, a double-click moves the label to the next string in that list and sends CycleText with
 * this object's id and the new index. Assigning text rebuilds the background so it fits the new
 * size.
 */
package uk.co.ixrerix.gamescupboard.client.view

import com.soywiz.korge.input.doubleClick
import com.soywiz.korge.input.mouse
import com.soywiz.korge.view.RoundRect
import com.soywiz.korge.view.SolidRect
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.View
import com.soywiz.korge.view.position
import com.soywiz.korim.color.Colors
import com.soywiz.korim.color.RGBA
import com.soywiz.korma.geom.Point
import uk.co.ixrerix.gamescupboard.client.send
import uk.co.ixrerix.gamescupboard.client.stylePlainBackground
import uk.co.ixrerix.gamescupboard.client.stylePlainColor
import uk.co.ixrerix.gamescupboard.common.TextStyle
import unnamed.CycleText

open class TextObjectView(
        id: Int,
        str: String,
        private val style: TextStyle,
        val cyclicText : List<String> = listOf<String>())
    : GameObjectView(id) {

    private val textView = Text(str, color = textColor())

    /**
     * Declared after textView because createBackground sizes itself from the text.
     */
    private var background: View = createBackground()

    var cyclicIndex = 0
        set(v) {
            // Wraps by modulo, so with three strings the value 3 becomes 0. Setting it needs a
            // non-empty cyclicText.
            field = v % cyclicText.size
            text = cyclicText[field]
        }

    var text: String
        set(v) {
            textView.text = v
            textView.position(-textView.width / 2, -textView.height / 2)

            // The background is rebuilt to fit the new text size, then inserted at index 0 so it
            // stays behind the text.
            background.removeFromParent()
            background = createBackground()
            addChildAt(background, 0)
        }
        get() = textView.text

    init {
        textView.position(-textView.width / 2, -textView.height / 2)

        addChild(background)
        addChild(textView)

        if (cyclicText.isNotEmpty()) {
            this.mouse.doubleClick {
                // Only a click count of exactly 2 counts. Incrementing runs the setter, which
                // wraps the index and updates the text before the message is sent.
                if (it.clickedCount == 2) {
                    cyclicIndex += 1
                    CycleText(id, cyclicIndex).send()
                }
            }
        }
    }

    private fun textColor(): RGBA {
        return stylePlainColor
    }

    private fun createBackground(): View {
        val o = when (style) {
            // Boxes are padded by 10 in total (5 per side). Other styles get a transparent
            // rectangle padded by 4, which still sets the hit area.
            TextStyle.WHITE_BOX -> RoundRect(width = textView.width + 10, height = textView.height + 10, rx = 9.0, fill = Colors.WHITE)
            TextStyle.LIGHT_BOX -> RoundRect(width = textView.width + 10, height = textView.height + 10, rx = 9.0, fill = stylePlainBackground)
            else -> SolidRect(width = textView.width + 4, height = textView.height + 4, color = Colors.TRANSPARENT_WHITE)
        }

        o.position(-o.width / 2, -o.height / 2)
        return o
    }

    override fun isTouching(point: Point): Boolean {
        // The hit test uses the background's bounds, so the padding around the text also counts as
        // a touch.
        return (point.x >= x - background.width / 2 && point.x <= x + background.width / 2)
                && (point.y >= y - background.height / 2 && point.y <= y + background.height / 2)
    }

}
