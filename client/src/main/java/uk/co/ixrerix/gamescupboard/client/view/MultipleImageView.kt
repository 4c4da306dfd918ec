/*
 * Shows one of several bitmap slices centred on the view's own position, so x and y mark the image
 * centre. Setting imageNumber swaps the displayed slice, and the hit test follows whichever image
 * is current.
 */
package uk.co.ixrerix.gamescupboard.client.view

import com.soywiz.korge.view.Image
import com.soywiz.korge.view.addTo
import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.bitmap.BitmapSlice
import com.soywiz.korma.geom.Point

open class MultipleImageView(id: Int, val images: List<BitmapSlice<Bitmap>>) : GameObjectView(id) {

    private lateinit var image: Image

    init {
        // Reads images[0], so the list must not be empty; the half-size offset puts the image
        // centre on the origin.
        val view = Image(images[0], 0.0, 0.0).addTo(this)
        view.x = -view.width / 2
        view.y = -view.height / 2
        image = view
    }

    override fun isTouching(point: Point): Boolean {
        // Inclusive box around x and y; a 40-wide image at x=100 accepts x from 80 to 120.
        return (point.x >= x - image.width / 2 && point.x <= x + image.width / 2)
                && (point.y >= y - image.height / 2 && point.y <= y + image.height / 2)
    }

    var imageNumber = 0
        set(v) {
            field = v
            val oldImage = image

            // v must be a valid index; the new image is added before the old one is removed.
            image = Image(images[v], 0.0, 0.0).addTo(this)
            image.x = -image.width / 2
            image.y = -image.height / 2

            oldImage.removeFromParent()
        }

    override fun toString() = "MultipleImageView @ $x, $y image#$imageNumber : $image"

}
