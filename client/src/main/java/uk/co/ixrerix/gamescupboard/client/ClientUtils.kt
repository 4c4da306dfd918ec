/*
 * Client-side helpers for sending messages to the server, playing sound resources, animating views
 * and running commands. Messages are wrapped in a Packet, encoded as JSON and sent over the
 * client's WebSocket session from a launched coroutine. Sounds share a module-level cache and one
 * last-played timestamp, so every sound path is throttled together.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.klock.DateTime
import com.soywiz.klock.TimeSpan
import com.soywiz.klock.seconds
import com.soywiz.korau.sound.Sound
import com.soywiz.korau.sound.readSound
import com.soywiz.korge.tween.V2
import com.soywiz.korge.tween.tween
import com.soywiz.korge.view.View
import com.soywiz.korio.async.launch
import com.soywiz.korio.file.std.resourcesVfs
import com.soywiz.korma.interpolation.Easing
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.send
import kotlinx.serialization.encodeToString
import uk.co.ixrerix.gamescupboard.common.CommandPrototype
import unnamed.Message
import unnamed.Packet
import unnamed.RunCommand
import unnamed.json

/**
 * Send a [Message] to the Server.
 */
fun WebSocketSession.sendMessage(message: Message) {
    // The send runs in a coroutine, so this returns before the message goes out.
    launch {
        val s = json.encodeToString(Packet(message))
        send(s)
    }
}

/**
 * Sends without processing the message locally first.
 */
fun Message.send() {
    gamesCupboardClient.session.sendMessage(this)
}

/**
 * Locally process a [Message], then send it to the Server.
 */
fun Message.localAndSend() {
    // Processing and sending run in one coroutine, so the local update always happens before the
    // server sees the message.
    gamesCupboardClient.session.launch {
        gamesCupboardClient.processMessage(this@localAndSend)
        val s = json.encodeToString(Packet(this@localAndSend))
        gamesCupboardClient.session.send(s)
    }
}

private val soundCache = mutableMapOf<String, Sound>()

/**
 * Unix milliseconds of the last sound that passed the throttle.
 */
private var lastPlayedTime = 0.0

/**
 * A failed load returns null and caches nothing, so a later request for the same path tries to
 * load again.
 */
private suspend fun loadAndCacheSound(path: String): Sound? {
    try {
        val sound = resourcesVfs[path].readSound()
        soundCache[path] = sound
        return sound
    } catch (e: Exception) {
        println("Failed to load sound $path : $e")
        return null
    }
}

private fun playSound(sound: Sound) {
    gamesCupboardClient.theStage.views.launch {
        sound.play()
    }
}

/**
 * To avoid excessive noise, if a sound is requested within 100ms of the previous one, it isn't played at all.
 */
fun playSound(path: String) {
    val now = DateTime.nowUnix()
    // If the last sound played at 1000 ms, a request at 1050 is dropped and one at 1100 plays. The
    // timestamp is updated even if the sound later fails to load.
    if (now < lastPlayedTime + 100) {
        return
    }
    lastPlayedTime = now
    val sound = soundCache[path]
    if (sound == null) {
        // On a cache miss the sound loads asynchronously and plays only if the load succeeds.
        gamesCupboardClient.session.launch {
            val sound = loadAndCacheSound(path)
            if (sound != null) {
                playSound(sound)
            }
        }
    } else {
        // Only errors raised while launching are caught here. Errors inside the launched play
        // coroutine are not.
        try {
            playSound(sound)
        } catch (e: Exception) {
            println("Failed to play sound : $e")
        }
    }
}

fun playTaunt(name: String) {
    // For example, " Boo " becomes "/taunts/boo.mp3".
    playSound("/taunts/${name.trim().lowercase()}.mp3")
}

const val CANCEL_DRAG = "sounds/cancelDrag.mp3"

const val PLAYER_JOINED = "sounds/playerJoined.mp3"
const val PLAYER_LEFT = "sounds/playerLeft.mp3"

const val FACE_UP = "sounds/faceUp.mp3"
const val FACE_DOWN = "sounds/faceDown.mp3"

fun View.launchTween(
    vararg vs: V2<*>,
    time: TimeSpan = 1.seconds,
    easing: Easing = Easing.EASE_IN_OUT_QUAD,
    waitTime: TimeSpan = TimeSpan.NIL
) {
    // The tween runs in the stage's coroutine scope, and only if the view is on a stage.
    this.stage?.launch {
        this@launchTween.tween(*vs, time = time, easing = easing, waitTime = waitTime) {}
    }
}

fun View.launchTweenThen(
    vararg vs: V2<*>,
    time: TimeSpan = 1.seconds,
    easing: Easing = Easing.EASE_IN_OUT_QUAD,
    waitTime: TimeSpan = TimeSpan.NIL,
    then: () -> Unit
) {
    // If the view has no stage, nothing runs.
    this.stage?.launch {
        val ease = OnFinishEase(easing, then)
        this@launchTweenThen.tween(*vs, time = time, easing = ease, waitTime = waitTime) {}
    }
}

val bubbleEase = SymmetricFlatEase(Easing.EASE_OUT, 0.1)

val bubbleDuration = 5.seconds

fun CommandPrototype.run() {
    // A complete command goes to the server, and an incomplete one is passed to the chat input.
    if (isComplete) {
        RunCommand(this.commandName, this.parameters).send()
    } else {
        gamesCupboardClient.chatInput.commandPrototype(this)
    }
}
