/*
 * Holds the server-side state of one game: free seats, connected players and spectators, their
 * avatars, and the playing objects with lookups by id and name. Objects enter through add and
 * leave through remove, which keep the deque and both maps in step, and avatars are stored as
 * playing objects too. The deque's order is the z-order, which moveZ changes. Seated players take
 * ids from the free-seat list and spectators from a counter, and send and sendToOthers write a
 * JSON frame to each connected player's session.
 */
package uk.co.ixrerix.gamescupboard.server

import io.ktor.websocket.send

import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger

import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.Avatar
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.SpecialArea

import unnamed.ChangeZOrder
import unnamed.Message
import unnamed.ResetGame

/**
 * seatCount fills the free seats 1..seatCount at construction; baseVariation is gameVariation
 * unless one is given.
 */
class Game(
    val gameType: GameType,
    val gameVariation: GameVariation,
    val label: String,
    var seatCount: Int,
    val invitationCode: String? = null,

     @Suppress("CanBePrimaryConstructorProperty")
    val baseVariation: GameVariation = gameVariation
){

    companion object {
        /**
         * Shared by all games, so each Game gets a distinct id, counting from 0 in creation order.
         */
        private val gameIdGenerator = AtomicInteger()
    }

    val id: Int = gameIdGenerator.getAndIncrement()

    val connectedPlayers: ConcurrentHashMap<Int, ConnectedPlayer> = ConcurrentHashMap<Int, ConnectedPlayer>()

    /**
     * generateObjectId uses incrementAndGet, so with 5 playing objects in the variation the first
     * generated id is 6.
     */
    private val gameObjectIdGenerator = AtomicInteger(gameVariation.playingObjects.size)

    var lastActive: Date = Date()

    /**
     * Seat numbers are also the seated players' ids; seatCount 4 gives [1, 2, 3, 4].
     */
    private val freeSeats = Collections.synchronizedList((1 .. seatCount).toMutableList())

    /**
     * With maxPlayers 6, spectators get 7, 8, 9 and so on, above every seat id while seatCount is
     * at most maxPlayers.
     */
    private val spectatorIdGenerator = AtomicInteger(gameVariation.maxPlayers + 1)

    /**
     * The head is the bottom of the z-order and the tail the top, as moveZ TOP appends to the
     * tail.
     */
    private val playingObjects = ConcurrentLinkedDeque<GameObject>()

    private val gameObjectsById = ConcurrentHashMap<Int, GameObject>()
    private val gameObjectsByName = ConcurrentHashMap<String, GameObject>()

    private val avatars = ConcurrentHashMap<Int, Avatar>()

    var allowSpectators: Boolean = true

    /**
     * A plain list, not a concurrent one; reset empties it.
     */
    val binnedObjects = mutableListOf<GameObject>()

    /**
     * The last score sheet a player sent, for players who join later.
     */
    var scoreSheet: List<List<Double>> = listOf()

    /**
     * Who is dragging each object being dragged, by object id.
     */
    val drags = ConcurrentHashMap<Int, Int>()

    init {
        for (go in gameVariation.playingObjects) {
            // Copies leave the variation's objects untouched, so reset can copy them again.
            add(go.copy())
        }
    }

    fun avatars() = avatars.values.toList()
    fun findAvatar(playerId: Int) = avatars[playerId]

    /**
     * Finds the private [SpecialArea] containing [x],[y], or null if there is none.
     */
    fun findPrivateAreaAt(x: Int, y: Int): SpecialArea? {
        return gameVariation.specialAreas.firstOrNull { it.areaType == AreaType.PRIVATE && it.contains(x, y) }
    }

    /**
     * Takes the preferred seat if it is free, otherwise the first free seat.
     */
    fun generatePlayerIdFromPreferredSeatNumber(seatNumber: Int): Int {
        // This removes the value seatNumber, not the element at that index, and is false if that
        // seat is taken.
        if (freeSeats.remove(seatNumber)) {
            return seatNumber
        }
        // Throws when no seat is free, so isFull must be false before calling.
        return freeSeats.removeAt(0)
    }

    fun generatePlayerIdForSpectator(): Int {
        return spectatorIdGenerator.getAndIncrement()
    }

    fun generateObjectId(): Int {
        return gameObjectIdGenerator.incrementAndGet()
    }

    fun isFull() = freeSeats.size == 0

    fun backgroundObjects() = gameVariation.backgroundObjects

    fun playingObjects(): List<GameObject> = playingObjects.toList()

    fun foregroundObjects() = gameVariation.foregroundObjects

    fun findObject(id: Int): GameObject? = gameObjectsById[id]

    fun findObjectByName(name: String): GameObject? = gameObjectsByName[name]

    suspend fun reset() {
        binnedObjects.clear()
        val newObjects = gameVariation.playingObjects.map { it.copy() }
        // The variation's id range picks what to replace; ids 1..20 in the variation mean any
        // current object with an id from 1 to 20 is dropped.
        val fromId = newObjects.minOfOrNull { it.id  } ?: 0
        val toId = newObjects.maxOfOrNull{ it.id} ?: 0

        // Image copies go too, whatever their id; other objects outside the range, such as ones
        // with generated ids, stay.
        val removeObjects = playingObjects.filter {
            (fromId <= it.id && it.id <= toId) || (it is ImageObject && it.isCopy())
        }
        removeObjects.forEach { remove(it) }

        newObjects.forEach { add(it) }

        // Clients get the ids to drop and the fresh objects in a single message.
        send(ResetGame(removeObjects.map { it.id }, newObjects))
    }

    fun add(connectedPlayer: ConnectedPlayer) {
        connectedPlayers[connectedPlayer.id] = connectedPlayer
    }

    fun remove(connectedPlayer: ConnectedPlayer) {
        if (! connectedPlayer.isSpectator) {
            // A freed seat goes to the end of the list, so the fallback in
            // generatePlayerIdFromPreferredSeatNumber hands out older free seats first.
            freeSeats.add(connectedPlayer.id)
        }
        connectedPlayers.remove(connectedPlayer.id)
    }

    fun addAvatar(connectedPlayer: ConnectedPlayer, avatar: Avatar) {
        add(avatar)
        avatars[connectedPlayer.id] = avatar
    }

    fun removeAvatar(connectedPlayer: ConnectedPlayer): Avatar? {
        val avatar = avatars.remove(connectedPlayer.id)
        if (avatar != null) {
            remove(avatar)
            return avatar
        }
        return null
    }

    fun add(gameObject: GameObject) {
        playingObjects.add(gameObject)
        gameObjectsById[gameObject.id] = gameObject
        // Blank names are never indexed, and a repeated name points at the object added last.
        if (gameObject.name.isNotBlank()) {
            gameObjectsByName[gameObject.name] = gameObject
        }
    }

    fun add(goList: List<GameObject>) {
        goList.forEach { add(it) }
    }

    fun remove(gameObject: GameObject) {
        playingObjects.remove(gameObject)
        gameObjectsById.remove(gameObject.id)
        // Only its own entry: a later object of the same name keeps the name.
        gameObjectsByName.remove(gameObject.name, gameObject)
    }

    fun removeById(ids: List<Int>) {
        // Ids with no object are skipped.
        ids.forEach { gameObjectsById[it]?.let { go -> remove(go) } }
    }

    fun remove(goList: List<GameObject>) {
        goList.forEach { remove(it) }
    }

    fun moveZ(gameObject: GameObject, changeZOrder: ChangeZOrder) {
        // Only TOP and BOTTOM change the order, and neither touches the lookup maps.
        when (changeZOrder) {
            ChangeZOrder.TOP -> {
                playingObjects.remove(gameObject)
                playingObjects.add(gameObject)
            }
            ChangeZOrder.BOTTOM -> {
                playingObjects.remove(gameObject)
                playingObjects.addFirst(gameObject)
            }
            else -> {}
        }
    }

    /**
     * Send a object to all connected players, including spectators.
     */
    suspend fun send(message: Message) {
        send(message.toJsonPacket())

    }

    /**
     * Send a raw json string to all connected players, including spectators.
     */
    suspend fun send(frameText: String) {
        connectedPlayers.values.forEach { player ->
            // A player whose connection is closing misses the message; the others still get it.
            runCatching { player.session.send(frameText) }
        }
    }

    /**
     * Send a object to all connected players (spectators and players), except one.
     */
    suspend fun sendToOthers(excludingPlayerId: Int, message: Message) {
        sendToOthers(excludingPlayerId, message.toJsonPacket())
    }

    /**
     * Send a raw json string to all connected players (spectators and players), except one.
     */
    suspend fun sendToOthers(excludingPlayerId: Int, frameText: String) {
        // Like send, a failing session is skipped so the rest still receive the frame.
        connectedPlayers.values
            .filter { it.id != excludingPlayerId }
            .forEach { runCatching { it.session.send(frameText) } }
    }

    override fun toString() = "Game #$id objects=${playingObjects.size} players=${connectedPlayers.size}"

}
