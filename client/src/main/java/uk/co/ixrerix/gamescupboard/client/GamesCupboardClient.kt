/*
 * Starts the client: main opens a Korge window and calls start, which connects the websocket,
 * waits for a GameInfo, loads every bitmap it names and builds GamesCupboardClient, whose first
 * init sets the global gamesCupboardClient. A coroutine on the stage then passes each received
 * message to processMessage until the socket closes. GamesCupboardClient owns the stage layers and
 * the player map, applies each message to views in PlayingArea and ForegroundArea, and recounts
 * after every message. Server positions go through mirroredX and mirroredY, so player 2 in a
 * mirrored game sees the table reflected.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.input.mouse
import com.soywiz.korge.input.onClick
import com.soywiz.korge.service.storage.Storage
import com.soywiz.korge.tween.get
import com.soywiz.korge.ui.uiButton
import com.soywiz.korge.ui.uiSkin
import com.soywiz.korge.view.Container
import com.soywiz.korge.view.Korge
import com.soywiz.korge.view.Stage
import com.soywiz.korge.view.addTo
import com.soywiz.korge.view.position
import com.soywiz.korim.bitmap.Bitmap
import com.soywiz.korim.bitmap.Bitmap32
import com.soywiz.korim.bitmap.sliceWithSize
import com.soywiz.korim.color.Colors
import com.soywiz.korim.color.RGBA
import com.soywiz.korim.format.readBitmap
import com.soywiz.korio.async.launch
import com.soywiz.korio.file.std.resourcesVfs
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.readText
import java.net.URLEncoder
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import uk.co.ixrerix.gamescupboard.client.view.AvatarView
import uk.co.ixrerix.gamescupboard.client.view.FlippableImageObjectView
import uk.co.ixrerix.gamescupboard.client.view.GameObjectView
import uk.co.ixrerix.gamescupboard.client.view.GridImageObjectView
import uk.co.ixrerix.gamescupboard.client.view.ImageObjectView
import uk.co.ixrerix.gamescupboard.client.view.MultipleImageView
import uk.co.ixrerix.gamescupboard.client.view.PieceAtPointCounterView
import uk.co.ixrerix.gamescupboard.client.view.TextObjectView
import uk.co.ixrerix.gamescupboard.common.Avatar
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.Grid
import uk.co.ixrerix.gamescupboard.common.GridImageObject
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.MultipleGridImageObject
import uk.co.ixrerix.gamescupboard.common.PieceAtPointCounter
import uk.co.ixrerix.gamescupboard.common.Player
import uk.co.ixrerix.gamescupboard.common.TextObject
import uk.co.ixrerix.gamescupboard.common.TextStyle
import unnamed.AddObjects
import unnamed.ChangeImage
import unnamed.ChangePrivacy
import unnamed.ChatMessage
import unnamed.CommandError
import unnamed.CycleText
import unnamed.DragObject
import unnamed.FaceUpOrDown
import unnamed.GameInfo
import unnamed.Message
import unnamed.MoveObject
import unnamed.Packet
import unnamed.PlayerJoined
import unnamed.PlayerLeft
import unnamed.RemoveObjects
import unnamed.RenamePlayer
import unnamed.ResetGame
import unnamed.ScoreSheetData
import unnamed.json

/**
 * The client of this process, made once the server has sent the game.
 */
lateinit var gamesCupboardClient: GamesCupboardClient

/**
 * Both helpers read the lateinit global, so calling them before start has built the client throws.
 */
fun isSpectator() = gamesCupboardClient.gameInfo.isSpectator

fun localPlayerId() = gamesCupboardClient.gameInfo.localPlayerId

/**
 * Joins the game at the websocket address given first (default: normal cards on this machine).
 * No name in the address: the name kept in Storage.
 */
fun main(args: Array<String>) = runBlocking {
    // The window is 30 pixels wider than the 800 pixel areas, which leaves room for the dock
    // buttons placed at x = 800.
    Korge(830, 640, windowBackground, "Games Cupboard") {
        // A null from start, when the server sends no GameInfo, ends the process with status 0.
        start(this, args.firstOrNull() ?: "ws://127.0.0.1:8088/cards/normal", HttpClient(CIO) { install(WebSockets) }) ?: exitProcess(0)
    }
}

/**
 * Null when the server refuses the join, after printing its reason.
 */
suspend fun start(stage: Stage, url: String, http: HttpClient): GamesCupboardClient? {
    val storage = Storage(stage.views)
    val stored = storage.getOrNull("playerName")
    val address = if (Regex("[?&]name=").containsMatchIn(url) || stored == null) url
    else url + (if ('?' in url) "&" else "?") + "name=" + URLEncoder.encode(stored, "UTF-8")
    val session = http.webSocketSession(address)
    // The first text message must be a GameInfo; anything else, or a closed socket, prints the
    // close reason and gives null. Awaiting closeReason suspends until the session is closed.
    val info = receive(session) as? GameInfo ?: run {
        println(session.closeReason.await()?.message ?: "The server closed the connection")
        return null
    }
    // Grid sheets, images of every ImageObject in the three lists, and the mouse highlight, each
    // loaded once; createView and cell look paths up with getValue, so they rely on finding them
    // in this map.
    val bitmaps = (info.grids.map { it.path } + (info.backgroundObjects + info.playingObjects + info.foregroundObjects)
        .filterIsInstance<ImageObject>().map { it.image } + "mouseHighlight.png").distinct().associateWith { loadBitmap(it) }
    // The result is not kept here: the constructor stores itself in the global.
    GamesCupboardClient(stage, session, info, bitmaps)
    println("Joined ${info.gameLabel} as player ${info.localPlayerId}${if (info.isSpectator) " (spectator)" else ""}")
    // The name stored is the one the server gave the local player, and nothing is stored when the
    // FORGET key exists.
    if (storage.getOrNull("FORGET") == null) {
        gamesCupboardClient.findPlayer(info.localPlayerId)?.let { storage["playerName"] = it.name }
    }
    stage.launch {
        // Messages are handled one at a time in arrival order on the stage's scope; the loop ends
        // when receive returns null.
        while (true) gamesCupboardClient.processMessage(receive(session) ?: break)
    }
    return gamesCupboardClient
}

/**
 * Frames that are not text are skipped; null means the incoming channel has ended.
 */
private suspend fun receive(session: WebSocketSession): Message? {
    for (frame in session.incoming) {
        if (frame is Frame.Text) return json.decodeFromString(Packet.serializer(), frame.readText()).message
    }
    return null
}

/**
 * A failed image becomes a blank 32 by 32 bitmap, so one missing file doesn't stop the join.
 */
private suspend fun loadBitmap(path: String): Bitmap = try {
    resourcesVfs[path].readBitmap()
} catch (e: Exception) {
    println("Failed to load image $path : $e")
    Bitmap32(32, 32)
}

class GamesCupboardClient(val theStage: Stage, val session: WebSocketSession, val gameInfo: GameInfo, private val bitmaps: Map<String, Bitmap>) {

    /**
     * This must run before the property initialisers below, because the views they create reach
     * the client through the global.
     */
    init {
        // The views below reach the client through the global.
        gamesCupboardClient = this
    }

    /**
     * Keyed by player id; PlayerJoined, PlayerLeft and RenamePlayer change it.
     */
    val players = gameInfo.players.associateBy { it.id }.toMutableMap()
    val commands get() = gameInfo.commands
    /**
     * Taunt names; a chat message "!boo" makes chat call playTaunt, which loads /taunts/boo.mp3.
     */
    val taunts = listOf("applause", "boo", "doh", "laugh", "yawn")

    /**
     * Who is dragging each object that other players drag, by object id.
     */
    private val drags = mutableMapOf<Int, Int>()

    /**
     * Only player 2 sees the table mirrored, and only when the game sets a mirror axis.
     */
    private val mirrored = (gameInfo.mirrorX != 0 || gameInfo.mirrorY != 0) && gameInfo.localPlayerId == 2

    /**
     * Children are added in this order, so the background is drawn under the playing objects, the
     * foreground over them, and the help and chat input on top.
     */
    val backgroundArea = Container().addTo(theStage)
    val playingArea = PlayingArea(800.0, 600.0).addTo(theStage)
    val foregroundArea = ForegroundArea(800.0, 600.0).addTo(theStage)
    val helpArea = HelpArea(800.0).addTo(theStage).position(5.0, 530.0)
    internal val chatInput = ChatInput().addTo(theStage).position(5.0, 608.0)
    val rules = Rules(gameInfo.rules)
    val scoreSheet = ScoreSheet(gameInfo.seatCount, gameInfo.scoreSheetHasBidColumn)

    /**
     * Runs after the layers above exist. Only playing objects are tracked by id, so messages,
     * which use playingArea.find, never reach background or foreground views.
     */
    init {
        gameInfo.backgroundObjects.forEach { backgroundArea.addChild(createView(it)) }
        gameInfo.playingObjects.forEach { add(it) }
        gameInfo.foregroundObjects.forEach { foregroundArea.addChild(createView(it)) }
        foregroundArea.addMouseHighlights(gameInfo.playerColors, bitmaps.getValue("mouseHighlight.png"))
        gameInfo.buttons.forEach { b ->
            TextObjectView(-1, b.label, TextStyle.WHITE_BOX).addTo(foregroundArea).apply {
                position(mirroredX(b.x.toDouble()).toDouble(), mirroredY(b.y.toDouble()).toDouble())
                commandPrototype = b.prototype
            }
        }
        theStage.uiSkin = mySkin
        // Command buttons are 70 wide, 74 apart, starting at x 515: the first at 515, the second
        // at 589, the third at 663.
        gameInfo.commandPrototypes.forEachIndexed { i, p ->
            theStage.uiButton(70.0, 26.0, p.label) { onPress { p.run() } }.position(515.0 + i * 74, 607.0)
        }
        // Each dock sits at x 800, at the right edge of the playing area, and its button sits 120
        // below the previous one; a panel whose x is negative counts as shown, so a click hides
        // it, otherwise shows it.
        listOf(rules, scoreSheet).forEachIndexed { i, dockable ->
            val dock = Container().addTo(theStage).position(800.0, 0.0)
            dock.addChild(dockable.panel)
            dockable.button.addTo(theStage).position(800.0, 10.0 + i * 120)
            dockable.button.onClick { if (dockable.panel.x < 0) dockable.hide(false) else dockable.show() }
        }
        // The sheet is filled only when the server sends rows.
        if (gameInfo.scoreSheet.isNotEmpty()) scoreSheet.update(gameInfo.scoreSheet)
        updateCounts()
    }

    /**
     * With duplicate names the first player found wins.
     */
    fun findPlayer(name: String) = players.values.firstOrNull { it.name == name }

    fun findPlayer(id: Int) = players[id]

    val otherPlayerNames get() = players.values.filter { it.id != gameInfo.localPlayerId }.map { it.name }

    /**
     * Ids are 1-based: (id + size - 1) % size sends id 1 to the first colour and, with four
     * colours, id 5 back to the first. The spectator colour is used only when the id exceeds both
     * seatCount and the colour count: with 4 seats and 4 colours id 5 is a spectator, with 6 seats
     * it gets the first colour.
     */
    fun playerColor(id: Int): RGBA =
        if (id > gameInfo.seatCount && id > gameInfo.playerColors.size) spectatorColor
        else Colors[gameInfo.playerColors[(id + gameInfo.playerColors.size - 1) % gameInfo.playerColors.size]]

    /**
     * Turns a server x into this player's view of the table, and back.
     */
    fun mirroredX(x: Double): Int = (if (mirrored && gameInfo.mirrorX != 0) 2 * gameInfo.mirrorX - x else x).toInt()

    /**
     * Reflects about the mirror line, so it also undoes itself: with mirrorY 300, y 100 becomes
     * 500 and 500 becomes 100. The result is truncated to an Int.
     */
    fun mirroredY(y: Double): Int = (if (mirrored && gameInfo.mirrorY != 0) 2 * gameInfo.mirrorY - y else y).toInt()

    /**
     * Cells are counted in items from the sheet's top left: with itemWidth 50, gx 3 starts at x
     * 150.
     */
    private fun cell(grid: Grid, gx: Int, gy: Int) = bitmaps.getValue(grid.path)
        .sliceWithSize(gx * grid.itemWidth, gy * grid.itemHeight, grid.itemWidth, grid.itemHeight)

    /**
     * Only a plain ImageObject flips its picture; grid images are only placed at the mirrored
     * position. A MultipleGridImageObject takes cells fromGridX up to but not including toGridX,
     * so 0 to 2 gives two images. Clicking another player's avatar starts a chat to them.
     */
    fun createView(go: GameObject): GameObjectView {
        val view = when (go) {
            is ImageObject -> ImageObjectView(go.id, bitmaps.getValue(go.image)).apply {
                mirrorX = mirrored && gameInfo.mirrorX != 0
                mirrorY = mirrored && gameInfo.mirrorY != 0
            }
            is GridImageObject -> GridImageObjectView(go.id, cell(go.grid, go.gridX, go.gridY))
            is FlippableImageObject -> FlippableImageObjectView(go.id, cell(go.grid, go.backX, go.backY), cell(go.grid, go.gridX, go.gridY))
                .apply { faceUp = go.faceUp }
            is MultipleGridImageObject -> MultipleImageView(go.id, (go.fromGridX until go.toGridX).map { cell(go.grid, it, go.gridY) })
                .apply { imageNumber = go.imageNumber }
            is TextObject -> TextObjectView(go.id, go.text, go.style, go.cyclicText)
            is Avatar -> AvatarView(go.id, go.playerId, playerColor(go.playerId)).apply {
                mouse.click { players[playerId]?.takeIf { it.id != gameInfo.localPlayerId }?.let { chatInput.chatTo(it) } }
            }
            is PieceAtPointCounter -> PieceAtPointCounterView(go.id, go.name)
        }
        view.x = mirroredX(go.x.toDouble()).toDouble()
        view.y = mirroredY(go.y.toDouble()).toDouble()
        view.objectName = go.name
        view.isDraggable = go.draggable
        view.privateToPlayerId = go.privateToPlayerId
        // Private objects stay hidden from every player but their owner.
        view.visible = go.privateToPlayerId == null || go.privateToPlayerId == gameInfo.localPlayerId
        return view
    }

    /**
     * PlayingArea.add drops any view with the same id first, so a repeated AddObjects replaces the
     * view.
     */
    private fun add(go: GameObject) {
        playingArea.add(createView(go))
    }

    private fun remove(id: Int) {
        playingArea.remove(id)
    }

    /**
     * The avatars' counts of private pieces, and the pieces on each counted point.
     */
    fun updateCounts() {
        // Each avatar shows how many playing views are private to its player, with an empty name
        // once the player has left. Each counter counts views whose server position lies inside
        // its special point; with no point of that name it shows 0.
        val views = playingArea.views.values
        views.filterIsInstance<AvatarView>().forEach { avatar ->
            avatar.update(players[avatar.playerId]?.name ?: "", views.count { it.privateToPlayerId == avatar.playerId })
        }
        foregroundArea.children.filterIsInstance<PieceAtPointCounterView>().forEach { counter ->
            val point = gameInfo.specialPoints.firstOrNull { it.name == counter.pointName }
            counter.update(views.count { point != null && point.contains(mirroredX(it.x), mirroredY(it.y)) })
        }
    }

    fun processMessage(message: Message) {
        when (message) {
            is DragObject -> {
                val x = mirroredX(message.x.toDouble())
                val y = mirroredY(message.y.toDouble())
                // put returns the previous dragger, so the first DragObject for an object shows
                // that player's highlight and later ones move it.
                if (drags.put(message.id, message.playerId) == null) foregroundArea.showMouseHighlight(message.playerId, x, y)
                else foregroundArea.moveMouseHighlight(message.playerId, x, y)
            }
            is MoveObject -> playingArea.find(message.id)?.let { view ->
                drags.remove(message.id)?.let { foregroundArea.hideMouseHighlight(it) }
                // The server's move overrides a local drag of the same object; cancelDrag does
                // nothing when the local player is not dragging it.
                playingArea.cancelDrag(message.id)
                view.x = mirroredX(message.x.toDouble()).toDouble()
                view.y = mirroredY(message.y.toDouble()).toDouble()
                playingArea.moveZ(view, message.changeZOrder)
                view.highlight()
            }
            is ChangePrivacy -> playingArea.find(message.id)?.let { view ->
                view.privateToPlayerId = message.privateToPlayerId
                view.visible = message.privateToPlayerId == null || message.privateToPlayerId == gameInfo.localPlayerId
            }
            is FaceUpOrDown -> (playingArea.find(message.id) as? MultipleImageView)?.let {
                // Image 1 is the face up picture and image 0 the face down one.
                it.imageNumber = if (message.faceUp) 1 else 0
                playSound(if (message.faceUp) FACE_UP else FACE_DOWN)
            }
            is ChangeImage -> (playingArea.find(message.id) as? MultipleImageView)?.imageNumber = message.imageNumber
            is CycleText -> (playingArea.find(message.id) as? TextObjectView)?.cyclicIndex = message.cyclicIndex
            is AddObjects -> message.objects.forEach { add(it) }
            is RemoveObjects -> message.ids.forEach { remove(it) }
            is ResetGame -> {
                // Removal comes first, so an id in both lists ends up with its new object.
                message.removeIds.forEach { remove(it) }
                message.objects.forEach { add(it) }
            }
            is RenamePlayer -> {
                players[message.id]?.name = message.name
                // Only seated players, ids up to seatCount, have score sheet columns.
                if (message.id <= gameInfo.seatCount) scoreSheet.renamePlayer(message.id, message.name)
            }
            is ScoreSheetData -> scoreSheet.update(message.rows)
            is ChatMessage -> chat(message)
            is PlayerJoined -> {
                players[message.player.id] = message.player
                if (message.player.id <= gameInfo.seatCount) scoreSheet.renamePlayer(message.player.id, message.player.name)
                playSound(PLAYER_JOINED)
            }
            is PlayerLeft -> {
                players.remove(message.id)
                playSound(PLAYER_LEFT)
            }
            is CommandError -> helpArea.apply {
                // Each error replaces the previous help content rather than adding to it.
                clear()
                addLabel(message.text)
                show()
            }
            else -> {}
        }
        // Counts are rebuilt after every message, including those ignored above.
        updateCounts()
    }

    /**
     * A speech bubble by the sender's avatar; `!name` plays that taunt.
     */
    private fun chat(message: ChatMessage) {
        val avatar = playingArea.views.values.filterIsInstance<AvatarView>().firstOrNull { it.playerId == message.fromId }
        // Without the sender's avatar the bubble appears at (400, 30).
        val bubble = Container().addTo(foregroundArea).position(avatar?.x ?: 400.0, (avatar?.y ?: 70.0) - 40)
        bubble.speechBubble(message.text)
        bubble.scale = 0.0
        // The bubble grows from scale 0 to 1 over bubbleDuration and is removed when the tween
        // ends, through OnFinishEase.
        bubble.launchTweenThen(bubble::scale[1.0], time = bubbleDuration, easing = bubbleEase) {
            bubble.removeFromParent()
        }
        if (message.text.startsWith("!")) {
            // Everything after the "!" is the taunt name, so "!boo" plays boo.
            playTaunt(message.text.substring(1))
        }
    }
}
