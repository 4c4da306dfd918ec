// A stand-in for the KorGE engine, which no registry serves: views that keep their content and size, and draw nothing.
package com.soywiz.korge.view

import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.bitmap.BitmapSlice
import com.soywiz.korim.bitmap.sliceWithSize
import com.soywiz.korim.color.Colors
import com.soywiz.korim.color.RGBA
import com.soywiz.korim.font.DefaultTtfFont
import com.soywiz.korim.font.Font
import com.soywiz.korim.font.GlyphMetrics
import com.soywiz.korio.resources.Resourceable

class Image(var bitmap: BitmapSlice<Bitmap>, var anchorX: Double = 0.0, var anchorY: Double = 0.0) : View() {
    constructor(bitmap: Bitmap, anchorX: Double = 0.0, anchorY: Double = 0.0) :
        this(bitmap.sliceWithSize(0, 0, bitmap.width, bitmap.height), anchorX, anchorY)

    override val localWidth get() = bitmap.width.toDouble()
    override val localHeight get() = bitmap.height.toDouble()
    override val localLeft get() = -anchorX * localWidth
    override val localTop get() = -anchorY * localHeight
}

fun <T : Image> T.anchor(ax: Double, ay: Double): T = apply { anchorX = ax; anchorY = ay }

inline fun Container.image(bitmap: BitmapSlice<Bitmap>, block: Image.() -> Unit = {}) = Image(bitmap).addTo(this, block)

open class SolidRect(width: Double, height: Double, var color: RGBA = Colors.WHITE) : FixedSizeContainer(width, height)

fun Container.solidRect(width: Double, height: Double, color: RGBA) = SolidRect(width, height, color).addTo(this)

class RoundRect(
    width: Double, height: Double, val rx: Double, val ry: Double = rx,
    val fill: RGBA = Colors.WHITE, val stroke: RGBA = Colors.WHITE, val strokeThickness: Double = 0.0,
    val autoScaling: Boolean = true
) : FixedSizeContainer(width, height)

/**
 * Text measured with its font's glyph advances.
 */
class Text(
    text: String,
    val textSize: Double = DEFAULT_TEXT_SIZE,
    var color: RGBA = Colors.WHITE,
    val font: Resourceable<out Font> = DefaultTtfFont
) : View() {
    var text = text

    override val localWidth: Double get() {
        val f = font.getOrNull() ?: DefaultTtfFont
        val metrics = GlyphMetrics()
        return text.sumOf { f.getGlyphMetrics(textSize, it.code, metrics).xadvance }
    }
    // Height is always textSize in this stub, whereas KorGE takes a text's height from the font's
    // line metrics.
    override val localHeight get() = textSize

    companion object {
        const val DEFAULT_TEXT_SIZE = 16.0
    }
}
