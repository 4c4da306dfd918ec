// A stand-in for the KorGE engine, which no registry serves: a real tree of views that draws nothing.
package com.soywiz.korge.view

import com.soywiz.korge.input.KeysEvents
import com.soywiz.korge.input.MouseEvents
import com.soywiz.korgw.GameWindow
import com.soywiz.korim.color.Colors
import com.soywiz.korim.color.RGBA
import com.soywiz.korma.geom.Angle
import com.soywiz.korma.geom.degrees

abstract class View {
    var parent: Container? = null
        internal set
    var x = 0.0
    var y = 0.0
    var scaleX = 1.0
    var scaleY = 1.0

    /**
     * Sets both scales; reads their mean.
     */
    var scale: Double
        get() = (scaleX + scaleY) / 2
        set(v) { scaleX = v; scaleY = v }
    var rotation: Angle = 0.degrees
    var visible = true
    var tint: RGBA = Colors.WHITE

    internal var mouseEvents: MouseEvents? = null
    internal var keysEvents: KeysEvents? = null
    internal var cursorValue: GameWindow.Cursor? = null
    internal var uiSkinValue: com.soywiz.korge.ui.UISkin? = null

    /**
     * The content's own size, before scaling.
     */
    open val localWidth: Double get() = 0.0
    open val localHeight: Double get() = 0.0
    /**
     * The content's left and top edges, in its own coordinates.
     */
    open val localLeft: Double get() = 0.0
    open val localTop: Double get() = 0.0

    open val width: Double get() = localWidth * scaleX
    open val height: Double get() = localHeight * scaleY

    open val stage: Stage? get() = parent?.stage

    fun removeFromParent() {
        parent?.removeChild(this)
    }

    /**
     * This view and every view below it, parents first.
     */
    fun descendants(): List<View> = listOf(this) + ((this as? Container)?.children?.toList()?.flatMap { it.descendants() } ?: listOf())
}

open class Container : View() {
    val children = mutableListOf<View>()

    fun addChild(view: View) = addChildAt(view, children.size)

    fun addChildAt(view: View, index: Int) {
        view.removeFromParent()
        view.parent = this
        children.add(index.coerceIn(0, children.size), view)
    }

    fun removeChild(view: View) {
        if (children.remove(view)) view.parent = null
    }

    fun removeChildren() = children.toList().forEach { removeChild(it) }

    private fun childEdges(): List<Double> {
        val shown = children.filter { it.visible }
        if (shown.isEmpty()) return listOf(0.0, 0.0, 0.0, 0.0)
        // Child edges use only each child's position, scale and content edges, so rotation is
        // ignored here; KorGE bounds follow each child's full transform, rotation included.
        return listOf(
            shown.minOf { it.x + it.localLeft * it.scaleX }, shown.minOf { it.y + it.localTop * it.scaleY },
            shown.maxOf { it.x + it.localLeft * it.scaleX + it.width }, shown.maxOf { it.y + it.localTop * it.scaleY + it.height }
        )
    }

    override val localLeft get() = childEdges()[0]
    override val localTop get() = childEdges()[1]
    override val localWidth get() = childEdges().let { it[2] - it[0] }
    override val localHeight get() = childEdges().let { it[3] - it[1] }
}

/**
 * A container of a set size.
 */
open class FixedSizeContainer(override var localWidth: Double, override var localHeight: Double) : Container() {
    override val localLeft get() = 0.0
    override val localTop get() = 0.0
}

open class ClipContainer(width: Double, height: Double) : FixedSizeContainer(width, height)

fun <T : View> T.addTo(parent: Container): T = apply { parent.addChild(this) }

inline fun <T : View> T.addTo(parent: Container, block: T.() -> Unit): T = addTo(parent).apply(block)

fun <T : View> T.position(x: Double, y: Double): T = apply { this.x = x; this.y = y }

fun <T : View> T.alignTopToBottomOf(other: View, padding: Double = 0.0): T = apply {
    y = other.y + other.localTop * other.scaleY + other.height + padding
}
