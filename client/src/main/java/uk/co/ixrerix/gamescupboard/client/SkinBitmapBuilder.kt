/*
 * Assembles a 512×512 UI skin atlas from images that subclasses supply through the two abstract
 * builders. createBitmap calls buildButton for four skin types of each of two kinds and buildShape
 * for five shapes in two states, then draws each result at a fixed grid position. The canvas is
 * mipmapped and returned as a Bitmap32.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.ui.UiSkinKind
import com.soywiz.korge.ui.UiSkinType
import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.bitmap.Bitmap32
import com.soywiz.korim.bitmap.NativeImage
import com.soywiz.korim.bitmap.context2d
import com.soywiz.korim.bitmap.mipmaps

abstract class SkinBitmapBuilder {

    abstract fun buildButton(index: UiSkinType, kind: UiSkinKind): Bitmap
    abstract fun buildShape(index: Int, enabled: Boolean): Bitmap

    fun createBitmap(): Bitmap32 {
        return NativeImage(512, 512).context2d {

            // Button and radio images along the top row, shapes in the rows below.
            listOf(UiSkinKind.BUTTON, UiSkinKind.RADIO).forEach { kind ->
                for (n in 0 until 4) {
                    val bitmap = buildButton(UiSkinType(n), kind)
                    // Each kind has its own 256-pixel-wide block, chosen by its id, and the four
                    // types sit 64 pixels apart inside it. For example, kind id 1 with n = 2 lands
                    // at x = 256 + 128 = 384.
                    val x = kind.id * 256 + n * 64
                    val y = 0
                    drawImage(bitmap, x, y, bitmap.width.toDouble(), bitmap.height.toDouble())
                }
            }
            for (n in 0 until 5) {
                for (pressed in listOf(false, true)) {
                    // Shape rows start below the 64-pixel button row, so shape 2 sits at y = 64 +
                    // 128 = 192. The pressed image goes in column x = 0 and the other state in x =
                    // 64.
                    drawImage(buildShape(n, pressed), (if (pressed) 0 else 1) * 64.0, 64 + n * 64.0)
                }
            }
        }.mipmaps(true).toBMP32IfRequired()
    }

}
