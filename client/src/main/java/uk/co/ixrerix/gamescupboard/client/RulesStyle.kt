/*
 * Pairs a span's opening and closing markers with its print colour.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korim.color.RGBA

open class RulesStyle(

    val prefix: String,
    val suffix: String,
    val color: RGBA

)
