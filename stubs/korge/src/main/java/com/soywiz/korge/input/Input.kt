// A stand-in for the KorGE engine, which no registry serves: input handlers kept in korio Signals, fired by whoever plays the window.
package com.soywiz.korge.input

import com.soywiz.korev.KeyEvent
import com.soywiz.korge.view.View
import com.soywiz.korgw.GameWindow
import com.soywiz.korio.async.Signal
import com.soywiz.korio.async.launchImmediately

class MouseEvents(val view: View) {
    val click = Signal<MouseEvents>()
    val onDoubleClick = Signal<MouseEvents>()
    val down = Signal<MouseEvents>()
    val move = Signal<MouseEvents>()
    val up = Signal<MouseEvents>()

    /**
     * Clicks counted in a row by the last press.
     */
    var clickedCount = 0

    /**
     * The pointer, on the stage.
     */
    var stageX = 0.0
    var stageY = 0.0
}

fun MouseEvents.doubleClick(handler: (MouseEvents) -> Unit) = onDoubleClick.add(handler)

val View.mouse: MouseEvents get() = mouseEvents ?: MouseEvents(this).also { mouseEvents = it }

fun <T : View> T.onClick(handler: suspend (MouseEvents) -> Unit): T = apply {
    mouse.click { e -> (stage ?: return@click).launchImmediately { handler(e) } }
}

var View.cursor: GameWindow.Cursor?
    get() = cursorValue
    set(v) { cursorValue = v }

class KeysEvents {
    val onKeyDown = Signal<KeyEvent>()
    val onKeyTyped = Signal<KeyEvent>()

    fun down(handler: (KeyEvent) -> Unit) = onKeyDown.add(handler)
    fun typed(handler: (KeyEvent) -> Unit) = onKeyTyped.add(handler)

    fun dispatch(event: KeyEvent) = when (event.type) {
        KeyEvent.Type.DOWN -> onKeyDown(event)
        KeyEvent.Type.UP -> {}
        KeyEvent.Type.TYPE -> onKeyTyped(event)
    }
}

fun View.keys(block: KeysEvents.() -> Unit) {
    (keysEvents ?: KeysEvents().also { keysEvents = it }).block()
}
