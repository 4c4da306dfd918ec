/*
 * Provides a dock button with a vertical text label for a panel that slides sideways. The button
 * is a 30-pixel-wide bar holding rotated text. show and hide change the bar's colour and tween the
 * panel's x between -panel.width and 0 over 0.3 seconds.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.klock.seconds
import com.soywiz.korge.tween.get
import com.soywiz.korge.view.Container
import com.soywiz.korge.view.SolidRect
import com.soywiz.korge.view.Text
import com.soywiz.korma.geom.degrees
import com.soywiz.korma.interpolation.Easing

abstract class TextButtonDockable(labelStr: String) : Dockable {

    val margin = 10.0
    /**
     * After a 90° rotation the text extends to the left of its origin. Shifting x by its height,
     * plus half the leftover width, centres it in the 30-pixel bar. For example, a height of 16
     * gives x = 23, so the text spans 7 to 23.
     */
    val label = Text(labelStr).apply {
        rotation = 90.degrees
        x = height + (30.0 - height) / 2
        y = margin
    }
    /**
     * The bar's height follows the rotated label's length, plus a margin above and below.
     */
    val box = SolidRect(30.0, label.width + margin * 2, dockButtonColor)

    override val button = Container().apply {
        this.addChild(box)
        this.addChild(label)
    }

    override fun show() {
        box.color = dockButtonSelectedColor
        panel.launchTween(panel::x[-panel.width], time = 0.3.seconds, easing = Easing.EASE_IN)
    }

    override fun hide(immediately: Boolean) {
        box.color = dockButtonColor
        if (immediately) {
            // This skips the animation and puts the panel straight back at x = 0.
            panel.x = 0.0
        } else {
            panel.launchTween(panel::x[0.0], time = 0.3.seconds, easing = Easing.EASE_IN)
        }
    }

}
