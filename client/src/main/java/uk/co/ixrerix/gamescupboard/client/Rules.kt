/*
 * Builds a fixed-size, scrollable panel that prints a rules text with inline markup: spans between
 * backticks, spans between underscores, and link spans, each printed in its style's colour. The
 * constructor splits the text into lines and feeds each line to processRemainder. That method
 * prints plain text up to the earliest opening marker, prints the marked span, and then recurses
 * on whatever follows. The style it returns is a span left open at the end of a line, and it is
 * passed in with the next line so the span continues there.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.view.ClipContainer
import com.soywiz.korge.view.SolidRect
import com.soywiz.korge.view.addTo
import com.soywiz.korim.color.Colors

class Rules(str: String) : TextButtonDockable("Rules") {

    override val panel: ClipContainer

    init {

        val container = ClipContainer(400.0, 600.0)

        // Added before the print container so it is drawn beneath it as the panel background.
        SolidRect(container.width, container.height, dockableColor).addTo(container)

        panel = container

        val scrollContainer = PrintContainer(
            panel.width, panel.height - 20, 20.0, paddingRight = 10.0
        )
        scrollContainer.backgroundColor = Colors.TRANSPARENT_WHITE
        panel.addChild(scrollContainer)

        val styles = listOf(
            RulesStyle("`", "`", boldText),
            RulesStyle("_", "_", underscoreText),
            HyperlinkStyle()
        )

        // Holds the span still open after the previous line, or null when none is open.
        var style: RulesStyle? = null

        for (line in str.split("\n")) {
            // A blank line ends a paragraph with two breaks, but leaves any open style open.
            if (line.isBlank()) {
                scrollContainer.println()
                scrollContainer.println()
                continue
            }
            style = processRemainder(styles, scrollContainer, line, style)
            // Consecutive non-blank lines are joined with a space, so a single newline reads as a
            // space.
            scrollContainer.print(" ")
        }

        // Return the scroll container to the top
        scrollContainer.scrollTopRatio = 0.0
    }

    private fun styledPrint(printContainer: PrintContainer, str: String, style: RulesStyle?, action: (() -> Unit)? = null) {
        if (style == null) {
            printContainer.print(str)
        } else {
            printContainer.print(str, style.color, action)
        }
    }

    /**
     * Returns the style still open once str is fully printed, or null if every span on it was
     * closed.
     */
    private fun processRemainder(styles: List<RulesStyle>, printContainer: PrintContainer, str: String, initialStyle: RulesStyle?): RulesStyle? {

        // Ends the recursion once nothing is left after the last closed span.
        if (str.isBlank()) return initialStyle

        if (initialStyle == null) {
            var lowestIndex = Int.MAX_VALUE
            var foundStyle: RulesStyle? = null

            // The marker that occurs earliest wins; on equal indexes the strict comparison keeps
            // the earlier entry in styles. For "a _b_ `c`", the underscore at index 2 beats the
            // backtick at index 6.
            for (style in styles) {
                val i = str.indexOf(style.prefix)
                if (i >= 0 && i < lowestIndex) {
                    lowestIndex = i
                    foundStyle = style
                }
            }
            if (foundStyle != null && lowestIndex != Int.MAX_VALUE) {
                val s = str.substring(0, lowestIndex)
                styledPrint(printContainer, s, null)
                // Searching starts after the prefix, so a marker whose prefix and suffix are the
                // same text cannot close on its own opening character.
                val endIndex = str.indexOf(foundStyle.suffix, lowestIndex + foundStyle.prefix.length)
                if (endIndex >= 0) {
                    if (foundStyle is HyperlinkStyle) {
                        val sepIndex = str.indexOf(foundStyle.separator, lowestIndex + foundStyle.prefix.length)
                        // A separator that comes after the suffix belongs to a later link, not
                        // this one.
                        if (sepIndex < 0 || sepIndex > endIndex) {
                            // No separator inside this link, so the link text is the url
                            val str2 = str.substring(lowestIndex + foundStyle.prefix.length, endIndex)
                            styledPrint(printContainer, str2, foundStyle) { FollowLink.follow(str2) }
                        } else {
                            // Text before the separator is shown, and the text after it up to the
                            // suffix is the link target.
                            val str2 = str.substring(lowestIndex + foundStyle.prefix.length, sepIndex)
                            val url = str.substring(sepIndex + foundStyle.separator.length, endIndex)
                            styledPrint(printContainer, str2, foundStyle) { FollowLink.follow(url) }
                        }
                    } else {
                        val s = str.substring(lowestIndex + foundStyle.prefix.length, endIndex)
                        styledPrint(printContainer, s, foundStyle)
                    }
                    // Recursing with no style lets one line hold several spans.
                    val remainder = str.substring(endIndex + foundStyle.suffix.length)
                    return processRemainder(styles, printContainer, remainder, null)
                } else {
                    // The style is not closed on this line, so it continues onto the next.
                    val s = str.substring(lowestIndex + foundStyle.prefix.length)
                    styledPrint(printContainer, s, foundStyle)
                    return foundStyle
                }
            }
            styledPrint(printContainer, str, null)
            return null

        } else {
            // Inside a style
            val endIndex = str.indexOf(initialStyle.suffix)
            if (endIndex >= 0) {
                styledPrint(printContainer, str.substring(0, endIndex), initialStyle)
                val remainder = str.substring(endIndex + initialStyle.suffix.length)
                return processRemainder(styles, printContainer, remainder, null)
            } else {
                styledPrint(printContainer, str, initialStyle)
                return initialStyle
            }
        }

    }

}
