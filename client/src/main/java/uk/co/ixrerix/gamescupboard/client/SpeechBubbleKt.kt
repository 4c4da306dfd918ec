@file:JvmName("SpeechBubbleKt")

package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.view.Container

/**
 * Padding on each side between the bubble's text and its edge.
 */
const val bubbleMarginX = 10
const val bubbleMarginY = 10
const val bubbleRadius = 10.0

/**
 * Creates a speech bubble centred on this container's origin, and adds it to this container.
 */
fun Container.speechBubble(str: String): SpeechBubble {
    // The bubble is centred on this container's origin, so position it by moving the container.
    val r = SpeechBubble(str)
    this.addChild(r)
    return r
}
