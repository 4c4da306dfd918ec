package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korma.interpolation.Easing

/**
 * An atypical Easing, which ramps up the speed of the animation, followed by a static pause, followed by ramping down speed, too.
 *
 * [source] is used to do the ramping. If animation time t < margin then ramp up => source(t / margin).
 * If t > 1 - margin, then ramp down => source((1 - t) / margin). Otherwise the result is 1.0.
 * IE: SymmetricFlatEase(LINEAR, 0.1) is an easing that moves linearly for t of 0.0 to 0.1, then is static until t=0.9, and then moves again (linearly) until t=1.
 */
class SymmetricFlatEase(private val source: Easing, private val margin: Double) : Easing {

    /**
     * Both ends map to source(0), so the animation returns to its start. With margin 0.25, t 0.1
     * and t 0.9 both give source(0.4). If margin is over 0.5, the first branch wins where ranges
     * overlap.
     */
    override fun invoke(it: Double) =
            if (it < margin) source(it / margin)
            else if (it > 1 - margin) source((1 - it) / margin)
            else 1.0
}
