package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.view.ClipContainer
import com.soywiz.korge.view.View

/**
 * A panel that slides out from the side of the table when its [button] is pressed.
 */
interface Dockable {
    val button: View
    val panel: ClipContainer
    fun show()
    fun hide(immediately: Boolean)
}
