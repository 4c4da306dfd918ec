package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.view.Container
import com.soywiz.korge.view.RoundRect
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.addTo
import com.soywiz.korim.color.Colors

class SpeechBubble(str: String) : Container() {
    init {
        val text = Text(str, color = bubbleTextColor)
        // Centres the text on the container's origin.
        text.x = -text.width / 2
        text.y = -text.height / 2

        // The bubble is the text size plus a margin on each side.
        val rect = RoundRect(text.width + bubbleMarginX * 2, text.height + bubbleMarginY * 2,
                bubbleRadius, bubbleRadius, fill = bubbleColor, stroke = Colors.WHITE,
                strokeThickness = 0.0, autoScaling = true).addTo(this)
        rect.x = -rect.width / 2
        rect.y = -rect.height / 2

        // Added after the rect so the text draws on top of it.
        addChild(text)
    }

}
