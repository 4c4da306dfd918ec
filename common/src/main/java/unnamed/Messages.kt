package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import uk.co.ixrerix.gamescupboard.common.CommandButton
import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.CommandPrototype
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.Grid
import uk.co.ixrerix.gamescupboard.common.Player
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint

val json = Json { ignoreUnknownKeys = true }

/**
 * Every frame is one Packet, as JSON text.
 */
@Serializable
data class Packet(val message: Message)

@Serializable
sealed class Message {
    fun toJsonPacket() = json.encodeToString(Packet.serializer(), Packet(this))
}

@Serializable
enum class ChangeZOrder { TOP, BOTTOM, NO_CHANGE }

@Serializable
data class ChatMessage(val fromId: Int, val text: String, val toId: Int? = null) : Message()

@Serializable
data class RunCommand(val name: String, val parameters: List<String>) : Message()

@Serializable
data class MoveObject(val id: Int, val x: Int, val y: Int, val changeZOrder: ChangeZOrder = ChangeZOrder.NO_CHANGE) : Message()

@Serializable
data class ChangePrivacy(val id: Int, val privateToPlayerId: Int?) : Message()

@Serializable
data class FaceUpOrDown(val id: Int, val faceUp: Boolean) : Message()

@Serializable
data class ChangeImage(val id: Int, val imageNumber: Int) : Message()

@Serializable
data class CycleText(val id: Int, val cyclicIndex: Int) : Message()

@Serializable
data class AddObjects(val objects: List<GameObject>) : Message()

@Serializable
data class RemoveObjects(val ids: List<Int>) : Message()

@Serializable
data class ResetGame(val removeIds: List<Int>, val objects: List<GameObject>) : Message()

@Serializable
data class RenamePlayer(val id: Int, val name: String) : Message()

@Serializable
data class ScoreSheetData(val rows: List<List<Double>>) : Message()

/**
 * All a joining player's client needs to build the table; sent to it alone.
 */
@Serializable
data class GameInfo(
    val localPlayerId: Int,
    val isSpectator: Boolean,
    val gameLabel: String,
    val seatCount: Int,
    val bgColor: String,
    val grids: List<Grid>,
    val backgroundObjects: List<GameObject>,
    val playingObjects: List<GameObject>,
    val foregroundObjects: List<GameObject>,
    val specialAreas: List<SpecialArea>,
    val specialPoints: List<SpecialPoint>,
    val commands: List<CommandInfo>,
    val commandPrototypes: List<CommandPrototype>,
    val buttons: List<CommandButton>,
    val draggableAvatars: Boolean,
    val rules: String,
    val mirrorX: Int,
    val mirrorY: Int,
    val playerColors: List<String>,
    val scoreSheetHasBidColumn: Boolean,
    val players: List<Player>,
    val scoreSheet: List<List<Double>>
) : Message()

@Serializable
data class PlayerJoined(val player: Player, val isSpectator: Boolean) : Message()

@Serializable
data class PlayerLeft(val id: Int) : Message()

/**
 * A command's error text, for the player who ran it.
 */
@Serializable
data class CommandError(val text: String) : Message()

/**
 * A player drags an object, now at (x, y). The first player to drag an object has it until the
 * drop's MoveObject; a later one is sent the object's place, which cancels that drag.
 */
@Serializable
data class DragObject(val playerId: Int, val id: Int, val x: Int, val y: Int) : Message()
