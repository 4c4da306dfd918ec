// A stand-in for the KorGE engine, which no registry serves: the stage and its coroutine scope.
package com.soywiz.korge.view

import com.soywiz.korev.KeyEvent
import com.soywiz.korim.color.Colors
import com.soywiz.korim.color.RGBA
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope

/**
 * What a window would hold: the stage, the scope its tweens and handlers run in, and where
 * Storage keeps its keys.
 */
class Views(context: CoroutineContext, val virtualWidth: Int = 800, val virtualHeight: Int = 600) : CoroutineScope {
    override val coroutineContext = context + SupervisorJob(context[kotlinx.coroutines.Job]) +
        CoroutineExceptionHandler { _, e -> println("Uncaught: $e") }
    val stage = Stage(this)
    var storageFile = File(System.getProperty("user.home"), ".gamescupboard-storage.properties")
}

class Stage(val views: Views) : FixedSizeContainer(views.virtualWidth.toDouble(), views.virtualHeight.toDouble()), CoroutineScope {
    override val coroutineContext get() = views.coroutineContext
    override val stage: Stage get() = this

    /**
     * Hands a key event to every view that listens for keys, as a window does.
     */
    fun dispatchKey(event: KeyEvent) {
        descendants().forEach { it.keysEvents?.dispatch(event) }
    }
}

/**
 * Runs [main] on a stage of [width] by [height], then keeps it until cancelled. No window opens.
 */
suspend fun Korge(width: Int = 800, height: Int = 600, bgcolor: RGBA = Colors.BLACK, title: String = "", main: suspend Stage.() -> Unit) {
    coroutineScope {
        val views = Views(coroutineContext, width, height)
        println("$title: ${width}x$height, background $bgcolor (stand-in: no window)")
        views.stage.main()
        awaitCancellation()
    }
}
