package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.view.ClipContainer
import uk.co.ixrerix.gamescupboard.client.view.GameObjectView
import unnamed.ChangeZOrder

/**
 * Holds a view for each playing object, in z-order: the last child is on top.
 */
class PlayingArea(width: Double, height: Double) : ClipContainer(width, height) {

    val views = mutableMapOf<Int, GameObjectView>()

    fun add(view: GameObjectView) {
        remove(view.id)
        views[view.id] = view
        addChild(view)
    }

    fun remove(id: Int) {
        views.remove(id)?.removeFromParent()
    }

    fun find(id: Int) = views[id]

    fun moveZ(view: GameObjectView, changeZOrder: ChangeZOrder) {
        when (changeZOrder) {
            ChangeZOrder.TOP -> addChild(view)
            ChangeZOrder.BOTTOM -> addChildAt(view, 0)
            else -> {}
        }
    }
}
