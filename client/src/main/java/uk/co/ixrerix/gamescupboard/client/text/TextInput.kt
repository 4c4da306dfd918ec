/*
 * A one-line editable text field inside a clipping container. A click gives it the focus and puts
 * the cursor at the end; key events then reach its inner Controller, which holds the text, cursor
 * and prompt and redraws the Text view after each change. The focus is one shared slot in the
 * companion, so only one input takes typing at a time, and focusing an input restores the previous
 * one's background colour. Listeners hear of changes through the controller's two signals: one for
 * each real change of text, one for Return or Enter.
 */
package uk.co.ixrerix.gamescupboard.client.text

import com.soywiz.korev.Key
import com.soywiz.korge.input.keys
import com.soywiz.korge.input.mouse
import com.soywiz.korge.ui.BoxUISkin
import com.soywiz.korge.view.ClipContainer
import com.soywiz.korge.view.SolidRect
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.addTo
import com.soywiz.korge.view.position
import com.soywiz.korim.color.Colors
import com.soywiz.korim.color.RGBA
import com.soywiz.korio.async.Signal

/**
 * A one line editable text. Typing reaches it through key events while it has the focus.
 */
class TextInput(initialText: String, width: Double, height: Double, val skin: BoxUISkin) : ClipContainer(width, height) {

    /**
     * Created before textView, but the Controller constructor does not call show(), so nothing
     * touches textView until init runs.
     */
    val controller = Controller()

    private val background = SolidRect(width, height, skin.bgColor).addTo(this)
    /**
     * Font size is 0.6 of the height and the top sits at 0.2 of it, which centres the text
     * vertically; for a height of 30 that is size 18 at y 6.
     */
    private val textView = Text(initialText, height * 0.6, Colors.WHITE).addTo(this).position(4.0, height * 0.2)

    var text: String
        get() = controller.text
        set(v) { controller.text = v }

    init {
        // textView already exists here, so the setter's show() can run. When initialText is empty,
        // the setter returns early and the prompt only appears once promptText is set.
        controller.text = initialText
        mouse.click {
            focus()
            // The cursor always goes to the end of the text, wherever the click lands.
            controller.cursorIndex = text.length
        }
        keys {
            // Characters below space, such as backspace or carriage return, are dropped here;
            // those keys are handled by the down handler through Controller.key.
            typed { e -> if (isFocused && e.character >= ' ') controller.insert(e.character.toString()) }
            down { e -> if (isFocused) controller.key(e.key) }
        }
    }

    /**
     * An identity check against the shared slot, so at most one input is focused at any time.
     */
    val isFocused get() = focused === this

    fun focus() {
        // Resets the previously focused input to its unfocused colour. When no input is focused,
        // the safe call skips the assignment.
        focused?.background?.color = focused?.skin?.bgColor ?: skin.bgColor
        focused = this
        background.color = skin.bgColorFocused
    }

    inner class Controller {
        var promptText = ""
            set(v) { field = v; show() }
        var textColor: RGBA = Colors.WHITE
            set(v) { field = v; show() }
        val onReturnPressed = Signal<Controller>()
        val onTextUpdatedSignal = Signal<Controller>()
        /**
         * Clamped to 0..text.length, so LEFT at 0 and RIGHT at the end change nothing.
         */
        var cursorIndex = 0
            set(v) { field = v.coerceIn(0, text.length) }

        var text = ""
            set(v) {
                // Setting the same text returns at once, so there is no redraw and no signal.
                if (field == v) return
                field = v
                // Re-runs the clamp after the text shrinks: with "abc" and the cursor at 3,
                // setting "a" moves the cursor to 1.
                cursorIndex = cursorIndex
                show()
                onTextUpdatedSignal(this)
            }

        fun onTextUpdated(handler: (Controller) -> Unit) = onTextUpdatedSignal.add(handler)

        fun insert(s: String) {
            // Read once, so the split point and the new cursor both use the position from before
            // any text-updated listener runs. For "ac" with the cursor at 1, inserting "b" gives
            // "abc" with the cursor at 2.
            val at = cursorIndex
            text = text.substring(0, at) + s + text.substring(at)
            cursorIndex = at + s.length
        }

        fun key(key: Key) {
            when (key) {
                Key.RETURN, Key.ENTER -> onReturnPressed(this)
                // Removes the character before the cursor and steps back: "abc" with the cursor at
                // 2 becomes "ac" with the cursor at 1. At 0 nothing happens.
                Key.BACKSPACE -> if (cursorIndex > 0) {
                    val at = cursorIndex
                    text = text.removeRange(at - 1, at)
                    cursorIndex = at - 1
                }
                // Removes the character after the cursor and leaves the cursor where it is; at the
                // end nothing happens.
                Key.DELETE -> if (cursorIndex < text.length) text = text.removeRange(cursorIndex, cursorIndex + 1)
                Key.LEFT -> cursorIndex--
                Key.RIGHT -> cursorIndex++
                Key.HOME -> cursorIndex = 0
                Key.END -> cursorIndex = text.length
                else -> {}
            }
        }

        private fun show() {
            // An empty text shows the prompt instead, drawn at half opacity.
            textView.text = text.ifEmpty { promptText }
            textView.color = if (text.isEmpty()) textColor.withAd(0.5) else textColor
        }
    }

    companion object {
        /**
         * The input that typing goes to.
         */
        var focused: TextInput? = null
    }
}
