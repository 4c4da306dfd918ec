/*
 * Draws one tinted copy of a bitmap per player colour on a clipped layer, to mark where each
 * player's mouse is. Other code shows, moves and hides these markers by player id.
 * addMouseHighlights must run first. Until then, every show, move or hide call finds no image and
 * does nothing.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.klock.TimeSpan
import com.soywiz.klock.seconds
import com.soywiz.korge.tween.get
import com.soywiz.korge.view.ClipContainer
import com.soywiz.korge.view.Image
import com.soywiz.korge.view.View
import com.soywiz.korge.view.addTo
import com.soywiz.korge.view.anchor
import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.color.Colors

class ForegroundArea(width: Double, height: Double) : ClipContainer(width, height) {

    fun addMouseHighlights(colors: List<String>, bitmap: Bitmap) {
        for (color in colors) {
            val image = Image(bitmap, 0.0, 0.0).addTo(this)
            // Centring the anchor puts the middle of the image on the given point.
            image.anchor(0.5, 0.5)
            image.visible = false
            image.tint = Colors[color]
            mouseHighlights.add(image)
        }
    }

    private val mouseHighlights = mutableListOf<View>()

    fun showMouseHighlight(playerId: Int, x: Int, y: Int) {
        // Ids start at 1, so player 3 uses index 2. Any id out of range gives null and is ignored.
        mouseHighlights.getOrNull(playerId - 1)?.let { highlight ->
            highlight.x = x.toDouble()
            highlight.y = y.toDouble()
            highlight.visible = true
            // Starts at a tenth of full size and grows to 1.0 over half a second.
            highlight.scale = 0.1
            highlight.launchTween(highlight::scale[1.0], time = 0.5.seconds)
        }
    }

    fun hideMouseHighlight(playerId: Int) {
        mouseHighlights.getOrNull(playerId - 1)?.let { highlight ->
            highlight.launchTweenThen(highlight::scale[0.1], time = 0.5.seconds) {
                // Hidden only once the shrink tween has finished, so the shrink stays visible.
                highlight.visible = false
            }
        }
    }

    fun moveMouseHighlight(playerId: Int, x: Int, y: Int) {
        mouseHighlights.getOrNull(playerId - 1)?.let { highlight ->
            highlight.x = x.toDouble()
            highlight.y = y.toDouble()
        }
    }

}
