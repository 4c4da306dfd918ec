package uk.co.ixrerix.gamescupboard.server

/**
 * A game, such as chess, with its variations. [urlName] names it in the websocket's path.
 */
class GameType(
    val urlName: String,
    val fullDescription: String,
    val image: String,
    val variations: List<GameVariation>
)

/**
 * An option a new game may be created with; [apply] makes the optioned variation.
 */
class VariationOption(val name: String, val label: String, val apply: (GameVariation) -> GameVariation)
