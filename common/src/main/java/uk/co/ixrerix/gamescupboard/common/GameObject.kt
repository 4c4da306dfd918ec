package uk.co.ixrerix.gamescupboard.common

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import unnamed.AddObjects
import unnamed.Message
import unnamed.json

/**
 * Anything placed on the table. Ids are unique within a variation; negative ids are backgrounds.
 */
@Serializable
sealed class GameObject {
    abstract val id: Int
    abstract var x: Int
    abstract var y: Int
    abstract val objectName: String?
    abstract val draggable: Boolean

    open val name: String get() = objectName ?: ""

    var privateToPlayerId: Int? = null

    /**
     * A regen object taken from the place it started leaves a copy of itself behind.
     */
    var regen = false

    /**
     * Set on the copies that regen objects leave behind; a reset drops them.
     */
    var copied = false

    fun isCopy() = copied

    /**
     * A deep copy, with the same state, under [newId].
     */
    fun copy(newId: Int = id): GameObject {
        val tree = json.encodeToJsonElement(serializer(), this).jsonObject
        return json.decodeFromJsonElement(serializer(), JsonObject(tree + ("id" to JsonPrimitive(newId))))
    }
}

@Serializable
class ImageObject(
    override val id: Int,
    override var x: Int,
    override var y: Int,
    override val objectName: String? = null,
    override val draggable: Boolean = true,
    val image: String
) : GameObject()

@Serializable
class GridImageObject(
    override val id: Int,
    override var x: Int,
    override var y: Int,
    override val objectName: String? = null,
    override val draggable: Boolean = true,
    val grid: Grid,
    val gridX: Int,
    val gridY: Int
) : GameObject()

/**
 * Shows cell ([gridX], [gridY]) when face up, and ([backX], [backY]) when face down.
 */
@Serializable
class FlippableImageObject(
    override val id: Int,
    override var x: Int,
    override var y: Int,
    override val objectName: String? = null,
    override val draggable: Boolean = true,
    val grid: Grid,
    val gridX: Int,
    val gridY: Int,
    val backX: Int = 0,
    val backY: Int = 0,
    var faceUp: Boolean = false
) : GameObject()

/**
 * One of the images in columns [fromGridX] until [toGridX] of row [gridY]; [imageNumber] counts
 * from 0.
 */
@Serializable
class MultipleGridImageObject(
    override val id: Int,
    override var x: Int,
    override var y: Int,
    override val objectName: String? = null,
    override val draggable: Boolean = true,
    val grid: Grid,
    val fromGridX: Int,
    val toGridX: Int,
    val gridY: Int,
    var imageNumber: Int = 0
) : GameObject()

@Serializable
class TextObject(
    override val id: Int,
    override var x: Int,
    override var y: Int,
    override val objectName: String? = null,
    override val draggable: Boolean = true,
    var text: String,
    val style: TextStyle = TextStyle.PLAIN
) : GameObject() {

    val cyclicText = mutableListOf<String>()

    fun newMessage(): Message = AddObjects(listOf(this))
}

@Serializable
class Avatar(
    override val id: Int,
    override var x: Int,
    override var y: Int,
    val playerId: Int,
    override val draggable: Boolean = true,
    override val objectName: String? = null
) : GameObject()

/**
 * Shows how many pieces lie on the special point called [name].
 */
@Serializable
class PieceAtPointCounter(
    val startIndex: Int,
    override var x: Int,
    override var y: Int,
    override val name: String
) : GameObject() {
    override val id get() = startIndex
    override val objectName get() = name
    override val draggable get() = false
}

@Serializable
enum class TextStyle { PLAIN, WHITE_BOX, LIGHT_BOX }
