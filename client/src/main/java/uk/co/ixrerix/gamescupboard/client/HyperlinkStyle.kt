package uk.co.ixrerix.gamescupboard.client

import java.awt.Desktop
import java.net.URI

/**
 * `[text|url]`, or `[url]` where the text is the address itself.
 */
class HyperlinkStyle : RulesStyle("[", "]", hyperlinks) {
    val separator = "|"
}

object FollowLink {
    /**
     * Opens [url] in the desktop's browser where there is one, else prints it.
     */
    fun follow(url: String) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI(url))
        } else {
            println("Link: $url")
        }
    }
}
