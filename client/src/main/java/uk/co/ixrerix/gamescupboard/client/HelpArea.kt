/*
 * Lays views out left to right from the top left, wrapping onto a new row 34 pixels lower; clear
 * empties and hides it, and show must follow the additions, as processMessage does for a
 * CommandError.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.ui.uiButton
import com.soywiz.korge.view.Container
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.addTo

/**
 * Labels and buttons shown above the chat input, in a row that wraps at [maxWidth].
 */
class HelpArea(private val maxWidth: Double) : Container() {

    private var nextX = 0.0
    private var nextY = 0.0

    init {
        visible = false
    }

    fun clear() {
        removeChildren()
        nextX = 0.0
        nextY = 0.0
        visible = false
    }

    private fun place(view: com.soywiz.korge.view.View, width: Double) {
        // Only a row that already holds something wraps, so a view wider than maxWidth still
        // starts a row; with maxWidth 800, nextX 700 and width 150 the view wraps.
        if (nextX > 0 && nextX + width > maxWidth) {
            nextX = 0.0
            nextY += 34.0
        }
        view.x = nextX
        view.y = nextY
        nextX += width + toolbarSpacing
    }

    fun addLabel(text: String) {
        val label = Text(text, 14.0, labelColor).addTo(this)
        place(label, label.width)
    }

    fun addButton(label: String, action: () -> Unit) {
        // The button is as wide as its label at size 14 plus toolbarButtonPadding on each side.
        val button = uiButton(Text(label, 14.0).width + toolbarButtonPadding * 2, 30.0, label) {
            onPress { action() }
        }
        place(button, button.width)
    }

    fun show() {
        visible = true
    }
}
