/*
 * Paints the 64 by 64 pictures that SkinBitmapBuilder packs into a skin atlas; Style.kt builds one
 * from myBoxSkin's colours and calls createBitmap. Buttons pick their colours by UiSkinType index
 * from two four-item lists, and shapes are circles that grow with their index.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.ui.UiSkinKind
import com.soywiz.korge.ui.UiSkinType
import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.bitmap.NativeImage
import com.soywiz.korim.bitmap.context2d
import com.soywiz.korim.color.RGBA
import com.soywiz.korma.geom.vector.circle

/**
 * Draws 64 pixel buttons, with a border of [borderSize] and corners of [radius], in the colours
 * given for each state (normal, over, down, disabled); shapes in [shapeColor] on
 * [shapeBackground].
 */
class CustomisableSkinBitmapBuilder(
    private val borderSize: Int,
    private val radius: Int,
    private val shapeColor: RGBA,
    private val shapeBackground: RGBA,
    private val normal: RGBA,
    private val over: RGBA,
    private val down: RGBA,
    private val disabled: RGBA,
    private val borderNormal: RGBA,
    private val borderOver: RGBA,
    private val borderDown: RGBA,
    private val borderDisabled: RGBA
) : SkinBitmapBuilder() {

    override fun buildButton(index: UiSkinType, kind: UiSkinKind): Bitmap {
        val fills = listOf(normal, over, down, disabled)
        val borders = listOf(borderNormal, borderOver, borderDown, borderDisabled)
        // A radius of 32 on a 64 pixel square turns radio buttons into circles.
        val r = if (kind == UiSkinKind.RADIO) 32.0 else radius.toDouble()
        return NativeImage(64, 64).context2d {
            fillStyle = borders[index.index]
            fillRoundRect(0.0, 0.0, 64.0, 64.0, r, r)
            fillStyle = fills[index.index]
            // The fill is inset by borderSize on each side, so borderSize 4 covers 4 to 60 and
            // leaves a 4 pixel border ring.
            fillRoundRect(borderSize, borderSize, 64 - borderSize * 2, 64 - borderSize * 2, r, r)
        }
    }

    override fun buildShape(index: Int, enabled: Boolean): Bitmap = NativeImage(64, 64).context2d {
        fillStyle = shapeBackground
        fillRect(0.0, 0.0, 64.0, 64.0)
        beginPath()
        // The radius grows 4 pixels per index: 0 gives 8, 2 gives 16. A disabled shape is filled
        // in the background colour, so only the plain square shows.
        circle(32.0, 32.0, 8.0 + index * 4)
        fill(if (enabled) shapeColor else shapeBackground)
    }
}
