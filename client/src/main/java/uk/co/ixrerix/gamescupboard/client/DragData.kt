package uk.co.ixrerix.gamescupboard.client

import uk.co.ixrerix.gamescupboard.client.view.GameObjectView
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint

/**
 * Stores data about a drag and drop.
 */
data class DragData(
        /**
         * Where the drag started (Before any internal animations).
         */
        val startX: Double, val startY: Double,

        val gameObjectView: GameObjectView,

        /**
         * Where do we drag the object to, relative to [startX],[startY]
         */
        val offsetX: Double, val offsetY: Double,

        /*
         * Only one of these is set, or none (which means the object came from the gameObjectRack)
         */
        val fromArea: SpecialArea? = null,
        val fromPoint: SpecialPoint? = null
) {

    /**
     * Set when the mouse cursor has moved some small distance.
     * Until then, a click may be used to select an object, rather than to drag it.
     * e.g. In puzzle games, clicking is often used to flip over tiles etc.
     */
    var hasMoved = false

}
