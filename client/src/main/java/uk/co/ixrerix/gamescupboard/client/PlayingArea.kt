/*
 * Runs the local player's drag and drop. A press records DragData for the topmost visible
 * draggable view, moves past a 4 pixel threshold raise the view and send DragObject, and release
 * picks the destination and sends ChangePrivacy and the move. views and the children list are kept
 * in step by add and remove, and cancelDrag, called from processMessage on a MoveObject, clears
 * the same dragData.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.input.doubleClick
import com.soywiz.korge.input.mouse
import com.soywiz.korge.view.ClipContainer
import com.soywiz.korim.color.Colors
import com.soywiz.korma.geom.Point
import com.soywiz.korma.geom.degrees
import kotlin.math.abs
import kotlin.random.Random
import uk.co.ixrerix.gamescupboard.client.view.AvatarView
import uk.co.ixrerix.gamescupboard.client.view.FlippableImageObjectView
import uk.co.ixrerix.gamescupboard.client.view.GameObjectView
import uk.co.ixrerix.gamescupboard.common.AreaType
import unnamed.ChangePrivacy
import unnamed.ChangeZOrder
import unnamed.DragObject

/**
 * Holds a view for each playing object, in z-order: the last child is on top. Objects are dragged
 * and dropped here, and double clicked.
 */
class PlayingArea(width: Double, height: Double) : ClipContainer(width, height) {

    /**
     * Object id to view; children holds the same views in z-order.
     */
    val views = mutableMapOf<Int, GameObjectView>()

    /**
     * Set only from a press on a draggable view until drop or cancelDrag.
     */
    var dragData: DragData? = null

    init {
        // Subtracting the area's position turns stage coordinates into area coordinates.
        mouse.down { startDrag(it.stageX - x, it.stageY - y) }
        mouse.move { drag(it.stageX - x, it.stageY - y) }
        mouse.up { drop() }
        mouse.doubleClick { viewAt(it.stageX - x, it.stageY - y)?.onDoubleClick(this) }
    }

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
            // Adding an existing child again moves it to the end of the list, on top.
            ChangeZOrder.TOP -> addChild(view)
            ChangeZOrder.BOTTOM -> addChildAt(view, 0)
            else -> {}
        }
    }

    /**
     * The topmost shown view at (x, y).
     */
    fun viewAt(x: Double, y: Double) = children.reversed().filterIsInstance<GameObjectView>()
        .firstOrNull { it.visible && it.isTouching(Point(x, y)) }

    /**
     * Mirroring undoes itself, so the same call turns a view position back into server
     * coordinates.
     */
    private fun serverX(view: GameObjectView) = gamesCupboardClient.mirroredX(view.x)
    private fun serverY(view: GameObjectView) = gamesCupboardClient.mirroredY(view.y)

    private fun areaAt(x: Int, y: Int) = gamesCupboardClient.gameInfo.specialAreas.firstOrNull { it.contains(x, y) }

    private fun startDrag(x: Double, y: Double) {
        if (isSpectator()) return
        // Spectators and presses that miss a draggable view start nothing. The start area is
        // recorded only when the object is not on a special point.
        val view = viewAt(x, y)?.takeIf { it.isDraggable } ?: return
        val point = gamesCupboardClient.gameInfo.specialPoints.firstOrNull { it.contains(serverX(view), serverY(view)) }
        dragData = DragData(view.x, view.y, view, x - view.x, y - view.y,
            if (point == null) areaAt(serverX(view), serverY(view)) else null, point)
    }

    private fun drag(x: Double, y: Double) {
        val d = dragData ?: return
        val view = d.gameObjectView
        // Below a total movement of 4 pixels, for example 2 right and 1 down, the press is still a
        // click; once past it, every move applies.
        if (!d.hasMoved && abs(x - d.offsetX - d.startX) + abs(y - d.offsetY - d.startY) < 4) return
        d.hasMoved = true
        view.isDragging = true
        view.x = x - d.offsetX
        view.y = y - d.offsetY
        addChild(view)
        val fromHand = d.fromArea?.areaType == AreaType.PRIVATE
        // A card taken from a private area is tinted while it is over a public area.
        view.tint = if (fromHand && areaAt(serverX(view), serverY(view))?.areaType == AreaType.PUBLIC) warnCardWillBeVisible else Colors.WHITE
        DragObject(localPlayerId(), view.id, serverX(view), serverY(view)).send()
    }

    private fun drop() {
        val d = dragData ?: return
        // dragData is cleared first, so a later cancelDrag for this view does nothing; an unmoved
        // click sends nothing.
        dragData = null
        val view = d.gameObjectView
        view.isDragging = false
        view.tint = Colors.WHITE
        if (!d.hasMoved) return

        var x = serverX(view)
        var y = serverY(view)
        var changeZOrder = ChangeZOrder.TOP
        var privacy = view.privateToPlayerId
        // Passing a card from the hand to another player: it lies by their name, public and face down.
        val avatar = if (d.fromArea?.areaType != AreaType.PRIVATE) null else
            views.values.filterIsInstance<AvatarView>().firstOrNull { it.playerId != localPlayerId() && it.isTouching(Point(view.x, view.y)) }
        // A point takes the drop within pointReach on both axes in server coordinates: a point at
        // (100, 100) takes a drop at (115, 90).
        val point = gamesCupboardClient.gameInfo.specialPoints.firstOrNull { abs(it.x - x) <= pointReach && abs(it.y - y) <= pointReach }
        if (avatar != null) {
            x = serverX(avatar)
            y = serverY(avatar)
            privacy = null
            (view as? FlippableImageObjectView)?.takeIf { it.faceUp }?.onDoubleClick(this)
        } else if (point != null) {
            x = point.x
            y = point.y
            changeZOrder = point.changeZOrder
            // With changeRotation 10 the angle is a whole number from -10 to 10 degrees.
            view.rotation = (if (point.changeRotation == 0) 0 else Random.nextInt(-point.changeRotation, point.changeRotation + 1)).degrees
            point.faceUp?.let { faceUp -> (view as? FlippableImageObjectView)?.takeIf { it.faceUp != faceUp }?.onDoubleClick(this) }
        } else {
            areaAt(x, y)?.let { area ->
                area.snapToGrid?.snap(area, x, y)?.let { (sx, sy) -> x = sx; y = sy }
                changeZOrder = area.defaultZOrder
                if (area.snapRotation) view.rotation = 0.degrees
            }
        }
        // Privacy follows the area at the final position, after snapping; a card passed to an
        // avatar stays public.
        if (avatar == null) {
            when (areaAt(x, y)?.areaType) {
                AreaType.PRIVATE -> privacy = localPlayerId()
                AreaType.PUBLIC -> privacy = null
                null -> {}
            }
        }
        // ChangePrivacy is sent only when the owner changes.
        if (privacy != view.privateToPlayerId) {
            view.privateToPlayerId = privacy
            ChangePrivacy(view.id, privacy).send()
        }
        view.x = gamesCupboardClient.mirroredX(x.toDouble()).toDouble()
        view.y = gamesCupboardClient.mirroredY(y.toDouble()).toDouble()
        moveZ(view, changeZOrder)
        view.moveMessage(changeZOrder).send()
        gamesCupboardClient.updateCounts()
    }

    /**
     * Another player won the drag of [id]: the object goes where the server says.
     */
    fun cancelDrag(id: Int) {
        // Only a local drag of the same object is ended; its position is set afterwards by
        // processMessage.
        val d = dragData?.takeIf { it.gameObjectView.id == id } ?: return
        dragData = null
        d.gameObjectView.isDragging = false
        d.gameObjectView.tint = Colors.WHITE
        playSound(CANCEL_DRAG)
    }

    companion object {
        /**
         * How near a special point a drop must be for the point to take the object.
         */
        const val pointReach = 20
    }
}
