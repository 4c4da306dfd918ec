package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korma.interpolation.Easing

/**
 * Eases as [source] does, and calls [then] once, when the tween reaches its end.
 */
class OnFinishEase(private val source: Easing, private val then: () -> Unit) : Easing {

    private var finished = false

    override fun invoke(it: Double): Double {
        if (it >= 1.0 && !finished) {
            finished = true
            then()
        }
        return source(it)
    }
}
