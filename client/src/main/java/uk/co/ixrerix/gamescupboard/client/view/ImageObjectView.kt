package uk.co.ixrerix.gamescupboard.client.view

import com.soywiz.klock.milliseconds
import com.soywiz.korge.tween.get
import com.soywiz.korge.view.Image
import com.soywiz.korge.view.addTo
import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korma.geom.Point
import com.soywiz.korma.interpolation.Easing

import uk.co.ixrerix.gamescupboard.client.launchTween
import uk.co.ixrerix.gamescupboard.client.launchTweenThen

/**
 * An image which has its centre at (0,0).
 */
open class ImageObjectView(id: Int, bitmap: Bitmap) : GameObjectView(id) {

    private var imageScale = 1.0

    var isScalable = false

    var mirrorX: Boolean = false
        set(v) {
            field = v
            // A negative scale flips the image, and the magnitude stays imageScale, so mirroring
            // never changes the size.
            scaleX = if (v) -imageScale else imageScale
        }
    var mirrorY: Boolean = false
        set(v) {
            field = v
            scaleY = if (v) -imageScale else imageScale
        }

    private val image = Image(bitmap).addTo(this) {
        x = -width / 2
        y = -height / 2
    }

    override fun defaultScale() = imageScale

    /**
     * Keeps any mirroring: the sign comes from mirrorX/mirrorY, the size from the argument.
     */
    fun scaleTo(to: Double) {
        imageScale = to
        scaleX = if (mirrorX) -to else to
        scaleY = if (mirrorY) -to else to
    }

    /**
     * Multiplies the current scale and returns the new one, e.g. 0.5 by 2 gives 1.0.
     */
    fun scaleBy(by: Double): Double {
        scaleTo(imageScale * by)
        return imageScale
    }

    override fun highlight() {
        // Pulses relative to the current size, e.g. 2.0 grows to 2.3 and then returns to 2.0.
        // Each axis keeps its sign, so a mirrored image stays mirrored.
        val sx = if (mirrorX) -imageScale else imageScale
        val sy = if (mirrorY) -imageScale else imageScale
        launchTweenThen(this::scaleX[sx * 1.15], this::scaleY[sy * 1.15], time = 250.milliseconds, easing = Easing.EASE_IN_OUT) {
            launchTween(this::scaleX[sx], this::scaleY[sy], time = 250.milliseconds, easing = Easing.EASE_IN_OUT)
        }
    }

    override fun isTouching(point: Point): Boolean {
        // The image shows at imageScale, so its half sizes grow with it.
        val halfWidth = image.width * imageScale / 2
        val halfHeight = image.height * imageScale / 2
        return (point.x >= x - halfWidth) && (point.x <= x + halfWidth)
                && (point.y >= y - halfHeight) && (point.y <= y + halfHeight)
    }
}
