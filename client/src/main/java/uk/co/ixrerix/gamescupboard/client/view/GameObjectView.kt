/*
 * Base for every piece on the playing area. It carries the piece's id and state flags, and builds
 * MoveObject messages from its position after passing it through the client's mirroredX and
 * mirroredY. It can also attach a click that sends a command or prepares one. Subclasses supply
 * hit testing and may override the scale, double-click and highlight behaviour.
 */
package uk.co.ixrerix.gamescupboard.client.view

import com.soywiz.klock.milliseconds
import com.soywiz.korge.input.mouse
import com.soywiz.korge.tween.get
import com.soywiz.korge.view.Container
import com.soywiz.korio.lang.Closeable
import com.soywiz.korma.geom.Point
import com.soywiz.korma.interpolation.Easing

import uk.co.ixrerix.gamescupboard.client.PlayingArea
import uk.co.ixrerix.gamescupboard.client.gamesCupboardClient
import uk.co.ixrerix.gamescupboard.client.launchTween
import uk.co.ixrerix.gamescupboard.client.launchTweenThen
import uk.co.ixrerix.gamescupboard.client.send
import uk.co.ixrerix.gamescupboard.common.CommandPrototype

import unnamed.ChangeZOrder
import unnamed.MoveObject
import unnamed.RunCommand

abstract class GameObjectView(val id: Int) : Container() {

    var objectName: String = ""

    var isDragging: Boolean = false

    var isDraggable: Boolean = false

    var isActionable: Boolean = false

    var privateToPlayerId: Int? = null

    /**
     * Handle of the current click listener, kept so that the setter below can close it before it
     * attaches another.
     */
    private var commandClick: Closeable? = null

    var commandPrototype: CommandPrototype? = null
        set(v) {
            field = v
            // Only a non-null prototype gets a click handler, which replaces any earlier one. A
            // complete one runs straight away; an incomplete one goes to the chat input to be
            // finished.
            commandClick?.close()
            if (v != null) {
                commandClick = mouse.click {
                    if (v.isComplete) {
                        RunCommand(v.commandName, v.parameters).send()
                    } else {
                        gamesCupboardClient.chatInput.commandPrototype(v)
                    }

                }
            }
        }

    /**
     * Implementations in this package compare the point against the view's x and y, so it is in
     * the parent's coordinates.
     */
    abstract fun isTouching(point: Point): Boolean

    /**
     * Keeps the stacking order unchanged.
     */
    fun moveMessage() = MoveObject(
            id,
            gamesCupboardClient.mirroredX(x),
            gamesCupboardClient.mirroredY(y),
            ChangeZOrder.NO_CHANGE)

    fun moveMessage(changeZOrder: ChangeZOrder) = MoveObject(
            id,
            gamesCupboardClient.mirroredX(x),
            gamesCupboardClient.mirroredY(y),
            changeZOrder)

    open fun defaultScale() = 1.0

    open fun onDoubleClick(playingArea: PlayingArea) {

    }

    open fun highlight() {
        // Grows to 1.15 over 250 ms, then tweens back to exactly 1.0 over another 250 ms, so the
        // pulse lasts half a second.
        launchTweenThen(this::scale[1.15], time = 250.milliseconds, easing = Easing.EASE_IN_OUT) {
            launchTween(this::scale[1.0], time = 250.milliseconds, easing = Easing.EASE_IN_OUT)
        }
    }
}
