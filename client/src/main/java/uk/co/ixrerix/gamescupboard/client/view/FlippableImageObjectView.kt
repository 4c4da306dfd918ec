/*
 * A two-image view with the back as image 0 and the face as image 1. A double click turns it
 * locally, sends FaceUpOrDown to the server and plays the matching sound.
 */
package uk.co.ixrerix.gamescupboard.client.view

import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.bitmap.BitmapSlice
import uk.co.ixrerix.gamescupboard.client.FACE_DOWN
import uk.co.ixrerix.gamescupboard.client.FACE_UP
import uk.co.ixrerix.gamescupboard.client.PlayingArea
import uk.co.ixrerix.gamescupboard.client.playSound
import uk.co.ixrerix.gamescupboard.client.send
import unnamed.FaceUpOrDown

/**
 * A card or tile, showing its [face] or its [back]; a double click turns it over.
 */
class FlippableImageObjectView(id: Int, back: BitmapSlice<Bitmap>, face: BitmapSlice<Bitmap>) : MultipleImageView(id, listOf(back, face)) {

    var faceUp: Boolean
        get() = imageNumber == 1
        set(v) { imageNumber = if (v) 1 else 0 }

    override fun onDoubleClick(playingArea: PlayingArea) {
        // Flipped first, so the message and the sound both carry the new side.
        faceUp = !faceUp
        FaceUpOrDown(id, faceUp).send()
        playSound(if (faceUp) FACE_UP else FACE_DOWN)
    }
}
