/*
 * Lays out text in a scrollable view as separate Text views, placed at a cursor (px, py) that
 * moves right as pieces are added and down one row on each wrap or newline. print and println set
 * the colour for new pieces and pass the string to tryToFit, then scroll to the bottom-left so the
 * newest text shows. tryToFit measures each piece and, when it is too wide, splits it at the last
 * space and carries the tail forward, recursing until every piece fits a row or cannot be split.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.input.cursor
import com.soywiz.korge.input.onClick
import com.soywiz.korge.ui.UIScrollable
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.position
import com.soywiz.korgw.GameWindow
import com.soywiz.korim.color.RGBA
import com.soywiz.korim.font.Font
import com.soywiz.korim.font.DefaultTtfFont
import com.soywiz.korio.lang.substr
import com.soywiz.korio.resources.Resourceable

/**
 * Prints text to a [UIScrollable], ensuring that it word wraps, and scrolls to show the latest text.
 */
class PrintContainer(

        private val myWidth: Double,
        myHeight: Double,
        val paddingLeft: Double = 0.0,
        val paddingRight: Double = paddingLeft,
        val paddingTop: Double = paddingRight,
        val font: Resourceable<out Font> = DefaultTtfFont,
        val textSize: Double = Text.DEFAULT_TEXT_SIZE,
        val defaultColor: RGBA = textColor

) : UIScrollable(myWidth, myHeight) {


    /**
     * Row height used by println, measured once from a single character when the container is
     * built.
     */
    private var textHeight = createText("X").height

    /**
     * Cursor for the next piece, in the scroll container's content coordinates.
     */
    private var px: Double

    private var py: Double = paddingTop

    private var color: RGBA = defaultColor


    init {
        this.px = paddingLeft
        this.py = paddingTop
    }

    fun print(str: String, color: RGBA = defaultColor, clickAction: (() -> Unit)? = null) {
        this.color = color
        tryToFit(str, "", clickAction)

        // Scrolling to the bottom keeps the latest text in view.
        scrollTopRatio = 1.0
        scrollLeftRatio = 0.0
    }

    /**
     * Moves the cursor to the start of the next row without adding any view.
     */
    fun println() {
        px = paddingLeft
        py += textHeight

        scrollTopRatio = 1.0
        scrollLeftRatio = 0.0
    }

    fun println(str: String, color: RGBA = defaultColor) {
        this.color = color
        // Blank strings place nothing, but the cursor still advances a row.
        if (str.isNotBlank()) {
            tryToFit(str, "")

            scrollTopRatio = 1.0
            scrollLeftRatio = 0.0
        }
        px = paddingLeft
        py += textHeight
    }

    private fun createText(str: String): Text {
        return Text(str, textSize, color, font)
    }

    private fun tryToFit(firstPart: String, remainder: String, clickAction: (() -> Unit)? = null) {
        val container = this.container
        val text: Text = createText(firstPart)

        if (clickAction != null) {
            text.onClick {
                clickAction()
            }
            container.cursor = GameWindow.Cursor.HAND
        }

        // The piece overflows if its right edge would pass the right padding.
        if (text.width + px > myWidth - paddingRight) {

            // No room for it on this row.
            // Try splitting into two
            val space: Int = firstPart.lastIndexOf(" ")

            // For example, if "aa bb" is too wide, the space at index 2 gives firstPart "aa" and
            // remainder " bb ", so words move into the remainder one at a time from the end.
            if (space >= 0) {
                // Found a space character in firstPart. Try again with the part beyond the space
                // added onto remainder.
                tryToFit(firstPart.substr(0, space), firstPart.substring(space) + ' ' + remainder.trimStart(), clickAction)
                return
            } else {
                // A single word wider than the row is placed anyway when it is already at the row
                // start, which ends the recursion.
                if (px == paddingLeft) {
                    // firstPart is too big to fit in the width of the page.
                    text.position(px, py)
                    container.addChild(text)
                    px = paddingLeft
                    py += text.height
                } else {
                    // Go to next line, and try again.
                    px = paddingLeft
                    py += text.height
                    // The rejoined string is retried whole on the fresh row.
                    tryToFit(firstPart.trimStart() + ' ' + remainder.trimStart(), "", clickAction)
                    return
                }
            }
        } else {
            // Room for firstPart
            text.position(px, py)
            px += text.width
            // Whitespace-only pieces still advance px but add no view.
            if (text.text.isNotBlank()) {
                container.addChild(text)
            }
        }


        // Text carried forward always starts on a new row below the part just placed.
        if (remainder.isNotBlank()) {
            px = paddingLeft
            py += text.height
            tryToFit(remainder.trimStart(), "", clickAction)
        }
    }

}


private fun normalPrintln(str: String) {
    println(str)
}
