// A stand-in for the KorGE engine, which no registry serves: the UI views the client uses, which keep their state and draw nothing.
package com.soywiz.korge.ui

import com.soywiz.korge.input.mouse
import com.soywiz.korge.view.Container
import com.soywiz.korge.view.FixedSizeContainer
import com.soywiz.korge.view.View
import com.soywiz.korge.view.addTo
import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.color.Colors
import com.soywiz.korim.color.RGBA
import com.soywiz.korio.async.Signal

open class UIView(width: Double, height: Double) : FixedSizeContainer(width, height)

/**
 * Its [container] slides so that the given share of what lies beyond the view is scrolled past.
 */
open class UIScrollable(width: Double, height: Double) : UIView(width, height) {
    val container = Container().addTo(this)
    var backgroundColor: RGBA = Colors["#161a1d"]

    var scrollTopRatio: Double
        get() = if (container.height <= localHeight) 0.0 else -container.y / (container.height - localHeight)
        set(v) { container.y = -maxOf(0.0, container.height - localHeight) * v.coerceIn(0.0, 1.0) }

    var scrollLeftRatio: Double
        get() = if (container.width <= localWidth) 0.0 else -container.x / (container.width - localWidth)
        set(v) { container.x = -maxOf(0.0, container.width - localWidth) * v.coerceIn(0.0, 1.0) }
}

class UIText(var text: String, width: Double = 128.0, height: Double = 18.0) : UIView(width, height)

/**
 * A click on the button fires [onPress].
 */
class UIButton(width: Double, height: Double, var text: String) : UIView(width, height) {
    val onPress = Signal<UIButton>()

    init {
        mouse.click { onPress(this) }
    }
}

inline fun Container.uiButton(width: Double = 128.0, height: Double = 32.0, text: String = "", block: UIButton.() -> Unit = {}) =
    UIButton(width, height, text).addTo(this).apply(block)

data class BoxUISkin(
    val bgColor: RGBA = Colors["#2b2b2b"],
    val bgColorOver: RGBA = Colors["#303030"],
    val bgColorFocused: RGBA = Colors["#303030"],
    val borderColor: RGBA = Colors["#3b3b3b"],
    val borderColorOver: RGBA = Colors["#4b4b4b"],
    val borderColorFocused: RGBA = Colors["#4b4b4b"],
    val bgColorDisabled: RGBA = Colors["#2b2b2b"]
)

class UISkin {
    val properties = mutableMapOf<String, Any?>()
}

var UISkin.textSize: Double
    get() = properties["textSize"] as Double? ?: 16.0
    set(v) { properties["textSize"] = v }

var UISkin.uiSkinBitmap: Bitmap?
    get() = properties["uiSkinBitmap"] as Bitmap?
    set(v) { properties["uiSkinBitmap"] = v }

/**
 * The skin of this view's UI components, and of those below it that have none of their own.
 */
var View.uiSkin: UISkin?
    get() = uiSkinValue
    set(v) { uiSkinValue = v }

/**
 * A button's state: its column in the skin's bitmap.
 */
@JvmInline
value class UiSkinType(val index: Int)

enum class UiSkinKind(val id: Int) { BUTTON(0), RADIO(1) }
