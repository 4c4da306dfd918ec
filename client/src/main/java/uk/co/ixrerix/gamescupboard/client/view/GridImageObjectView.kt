/*
 * Shows one bitmap slice centred on the view's origin, with a box hit test around the view's
 * position.
 */
package uk.co.ixrerix.gamescupboard.client.view

import com.soywiz.korge.view.image
import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.bitmap.BitmapSlice
import com.soywiz.korma.geom.Point

/**
 * An image which has its centre at (0,0).
 */
open class GridImageObjectView(id: Int, bitmap: BitmapSlice<Bitmap>) : GameObjectView(id) {

    protected val image = image(bitmap) {
        x = -width / 2
        y = -height / 2
    }

    override fun isTouching(point: Point): Boolean {
        // Inclusive box using the image's unscaled size, e.g. width 40 at x 100 accepts 80 to 120.
        return (point.x >= x - image.width / 2) && (point.x <= x + image.width / 2)
                && (point.y >= y - image.height / 2) && (point.y <= y + image.height / 2)
    }
}
