/*
 * Builds a rounded-rectangle bubble with text, both centred on the container's origin. The
 * extension function creates a bubble and attaches it to a parent.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.view.Container
import com.soywiz.korge.view.RoundRect
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.addTo
import com.soywiz.korim.color.Colors

class SpeechBubble(str: String) : Container() {
    init {
        val text = Text(str, color = bubbleTextColor)
        // Offsetting by half the size puts the text's centre at the origin.
        text.x = -text.width / 2
        text.y = -text.height / 2

        // The box is the text size plus a margin on each side. For example, 80-pixel-wide text
        // gives a 100-pixel box, which is then placed at x = -50.
        val rect = RoundRect(text.width + bubbleMarginX * 2, text.height + bubbleMarginY * 2,
                bubbleRadius, bubbleRadius, fill = bubbleColor, stroke = Colors.WHITE,
                strokeThickness = 0.0, autoScaling = true).addTo(this)
        rect.x = -rect.width / 2
        rect.y = -rect.height / 2

        // The text is added after the rectangle so that it draws on top of it.
        addChild(text)
    }

}

const val bubbleMarginX = 10
const val bubbleMarginY = 10
const val bubbleRadius = 10.0

/**
 * Creates a speech bubble centred on this container's origin, and adds it to this container.
 */
fun Container.speechBubble(str: String): SpeechBubble {
    val r = SpeechBubble(str)
    this.addChild(r)
    return r
}
