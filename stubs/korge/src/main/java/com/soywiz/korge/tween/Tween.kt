// A stand-in for the KorGE engine, which no registry serves: tweens that move a property over time.
package com.soywiz.korge.tween

import com.soywiz.klock.TimeSpan
import com.soywiz.klock.milliseconds
import com.soywiz.korge.view.View
import com.soywiz.korma.interpolation.Easing
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.delay

/**
 * A property to move from [initial] to [end].
 */
data class V2<V>(val key: KMutableProperty0<V>, val initial: V, val end: V, val interpolator: (Double, V, V) -> V) {
    fun set(ratio: Double) = key.set(interpolator(ratio, initial, end))
}

operator fun KMutableProperty0<Double>.get(end: Double) = V2(this, this.get(), end) { r, a, b -> a + (b - a) * r }

/**
 * Moves each property by [easing] over [time], in steps of a frame, after [waitTime]; the last
 * step is always at the end of the time.
 */
suspend fun View.tween(
    vararg vs: V2<*>,
    time: TimeSpan = 1000.milliseconds,
    easing: Easing = Easing.LINEAR,
    waitTime: TimeSpan = TimeSpan.NIL,
    callback: (Double) -> Unit = {}
) {
    if (waitTime.milliseconds > 0) delay(waitTime.millisecondsLong)
    val start = System.nanoTime()
    while (true) {
        val ratio = ((System.nanoTime() - start) / 1e6 / time.milliseconds).coerceAtMost(1.0).takeIf { time.milliseconds > 0 } ?: 1.0
        val eased = easing(ratio)
        vs.forEach { it.set(eased) }
        callback(ratio)
        if (ratio >= 1.0) return
        delay(16)
    }
}
