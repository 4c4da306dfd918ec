/*
 * Declares the card game type and its three variations as top-level configuration: a shared card
 * image grid, a deck point, hand and table areas, and card objects built by packOfCards and
 * jokers. normalCardsVariation is the base layout, and its options append extra cards whose ids
 * continue from the existing playing objects. grabTheAces copies most of the base fields and swaps
 * the shuffle command. spiteAndMalice builds its own layout with five packs, four stack points and
 * four pile points with Replace buttons. Top-level vals initialise in file order, so the base must
 * stay declared before the variations that read its fields.
 */
package uk.co.ixrerix.gamescupboard.server.games

import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.CommandButton
import uk.co.ixrerix.gamescupboard.common.CommandPrototype
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.common.GameObject
import uk.co.ixrerix.gamescupboard.common.Grid
import uk.co.ixrerix.gamescupboard.common.GridImageObject
import uk.co.ixrerix.gamescupboard.common.ImageObject
import uk.co.ixrerix.gamescupboard.common.PieceAtPointCounter
import uk.co.ixrerix.gamescupboard.common.RectangularSnapToGrid
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.server.GameType
import uk.co.ixrerix.gamescupboard.server.GameVariation
import uk.co.ixrerix.gamescupboard.server.HorizontalAvatarPositions
import uk.co.ixrerix.gamescupboard.server.TopAndBottomAvatarPositions
import uk.co.ixrerix.gamescupboard.server.VariationOption
import uk.co.ixrerix.gamescupboard.server.commands.DealCommand
import uk.co.ixrerix.gamescupboard.server.commands.RemoveCardCommand
import uk.co.ixrerix.gamescupboard.server.commands.ReplaceCommand
import uk.co.ixrerix.gamescupboard.server.commands.ShuffleCommand
import uk.co.ixrerix.gamescupboard.server.commands.StacksCommand
import uk.co.ixrerix.gamescupboard.server.commands.TakeCommand

import unnamed.ChangeZOrder

/**
 * Cards are addressed by gridX 0 to 12 and gridY 0 to 4. Rows 0 to 3 hold the 52 faces, row 4
 * holds the jokers at columns 0 and 1 and the card back at column 2, and cell (12, 4) serves as
 * the deck and pile marker image.
 */
private val cardsGrid = Grid("cards", "cards.png", 13, 5, 41, 61)

/**
 * New ids start at the current object count, so with the base pack of 52 the jokers get ids 52 and
 * 53 and do not clash.
 */
private val includeJokers = VariationOption("includeJokers", "Include Jokers") { old ->
    old.extraPlayingObjects(jokers(old.playingObjects.size))
}

/**
 * With the base pack, the second pack takes ids 52 to 103.
 */
private val extraPack = VariationOption("extraPack", "Extra Pack of Cards") { old ->
    old.extraPlayingObjects(packOfCards(startIndex = old.playingObjects.size))
}
/**
 * old.playingObjects.size is read from the original variation rather than the one with the extra
 * pack, hence the added 52. Example: with 52 base cards the pack gets 52 to 103 and the jokers get
 * 104 and 105.
 */
private val extraPackWithJokers = VariationOption("extraPackWithJokers", "Extra Pack of Cards with Jokers") { old ->
    old.extraPlayingObjects(packOfCards(startIndex = old.playingObjects.size))
        // The jokers follow the 52 cards of the extra pack.
        .extraPlayingObjects(jokers(old.playingObjects.size + 52))
}


/**
 * All cards start stacked here by default, and the deck image, counter and the shuffle, deal and
 * take commands all refer to this point.
 */
private val deckPoint = SpecialPoint("deck", x = 78, y = 265, false, changeZOrder = ChangeZOrder.BOTTOM, changeRotation = 12)

/**
 * This is the private strip along the bottom of the table that deal and take put cards into.
 */
private val handArea = SpecialArea("hand", AreaType.PRIVATE, x = 0, y = 510, width = 800, height = 90)

private val tableArea = SpecialArea("table", AreaType.PUBLIC, x = 0, y = 75, width = 800, height = 366)

private val cardRules = """_Cards_

Drag cards from the table to your `hand` (the area below the table).
Only you will see these cards, to everyone else, the cards will `vanish`.
However, everybody can see how many cards you are holding from the number in brackets
next to your name.

When you drag cards from your `hand` into the center of the table, they will
appear `face up`, for all to see. While dragging the card will have a red tint,
as a warning that it will become visible to others.

_Turning Cards Over_

To turn a card over, double click it.

_Dealing_

Use the `deal` command, to deal cards to all players. e.g. _:deal 7_ will
deal seven cards from the main deck to each player.

Use the `take` command, to take cards from the deck. e.g. _:take 2_ will
add two extra cards to your hand from the main deck (to you only).

_Passing Cards_ 

Some card games, such as `Hearts`, you need to pass cards from your `hand` to another player.
Drag the card(s) from your `hand` to your opponent's name (at the edge of the table).
The cards will become visible to other players, but will be `face down`.

Alternatively, you can turn the card `face down` by double clicking it, and then
drag it from your `hand` onto the table.
"""

/**
 * Background objects use negative ids (-1 to -3), while the playing cards use 0 upward. The deck
 * image sits under the cards at the deck point, and the counter sits 13 below it, tied to the
 * point by its name.
 */
val normalCardsVariation = GameVariation(
    "normal", "Cards", minPlayers = 2, maxPlayers = 6,
    grids = listOf(cardsGrid),
    backgroundObjects = listOf(
        ImageObject(-1, 400, 300, draggable = false, image = "backgrounds/khaki.jpg"),
        ImageObject(-2, 400, 276, draggable = false, image = "cardTable.png"),
        GridImageObject(-3, deckPoint.x, deckPoint.y, grid = cardsGrid, gridX = 12, gridY = 4)
    ),
    playingObjects = packOfCards(),
    foregroundObjects = listOf(PieceAtPointCounter(0, deckPoint.x, deckPoint.y + 13, deckPoint.name)),
    specialAreas = listOf(handArea, tableArea),
    specialPoints = listOf(deckPoint),
    commands = listOf(
        ShuffleCommand(deckPoint),
        DealCommand(deckPoint, handArea, 50),
        TakeCommand(deckPoint, handArea, 50),
        RemoveCardCommand()
    ),
    commandPrototypes = listOf(
        CommandPrototype("Deal", "deal"),
        CommandPrototype("Take", "take"),
        CommandPrototype("Shuffle", "shuffle", isComplete = true)
    ),
    avatarPositions = TopAndBottomAvatarPositions(61, 488, 220),
    rules = cardRules,
    options = listOf(includeJokers, extraPack, extraPackWithJokers)
)


/**
 * Builds packs × 13 × 4 face-down cards with consecutive ids from startIndex. That is 52 per pack,
 * or 54 when jokers are included. Example: packs = 5 with jokers gives 270 objects, ids 0 to 269.
 * With packs = 0 it returns an empty list.
 */
private fun packOfCards(
    startIndex: Int = 0,
    packs: Int = 1, x: Int = deckPoint.x, y: Int = deckPoint.y,
    faceUp: Boolean = false, includeJokers: Boolean = false
): List<GameObject> {
    val result = mutableListOf<GameObject>()
    var id = startIndex
    for (pack in 0 until packs) {
        for (gridX in 0 until 13) {
            for (gridY in 0 until 4) {
                // Post-increment gives the first card exactly startIndex. Each card uses grid cell
                // (2, 4) as its back.
                result.add(FlippableImageObject(id++, x, y, grid = cardsGrid, gridX = gridX, gridY = gridY, backX = 2, backY = 4, faceUp = faceUp))
            }
        }
        // The jokers are added inside the pack loop, so each pack's pair directly follows its own
        // 52 cards.
        if (includeJokers) {
            result.add(FlippableImageObject(id++, x, y, grid = cardsGrid, gridX = 0, gridY = 4, backX = 2, backY = 4, faceUp = faceUp))
            result.add(FlippableImageObject(id++, x, y, grid = cardsGrid, gridX = 1, gridY = 4, backX = 2, backY = 4, faceUp = faceUp))
        }
    }
    return result
}

/**
 * Returns the same two joker cards as packOfCards does but advances no counter, so the caller must
 * pass a free startId and reserve both startId and startId + 1.
 */
private fun jokers(startId: Int, x: Int = deckPoint.x, y: Int = deckPoint.y, faceUp: Boolean = false) = listOf(
        FlippableImageObject(startId, x, y, grid = cardsGrid, gridX = 0, gridY = 4, backX = 2, backY = 4, faceUp = faceUp),
        FlippableImageObject(startId + 1, x, y, grid = cardsGrid, gridX = 1, gridY = 4, backX = 2, backY = 4, faceUp = faceUp)
    )


// SpiteAndMalice ///////////////////////////////////////////////

private val samDeckPoint = SpecialPoint("samDeck", 30, 550, false, changeZOrder = ChangeZOrder.BOTTOM, changeRotation = 12)

/**
 * Four points named stack0 to stack3 at x = 100, 300, 500 and 700, y = 440, just below the table
 * area's lower edge at 420. They are handed to StacksCommand.
 */
private val samStackPoints = (0..3).map {
    SpecialPoint("stack$it", 100 + it * 200, 440)
}
/**
 * Each counter sits 30 left of its stack point. Its startIndex runs -100 to -103, kept apart from
 * each other and from the deck counter's -200.
 */
private val samStackCounters = (0..3).map {
    PieceAtPointCounter( x = samStackPoints[it].x - 30, y = samStackPoints[it].y, name= samStackPoints[it].name, startIndex = -100 - it )
}

/**
 * Pile points named pile0 to pile3 sit at x = 220, 340, 460 and 580, y = 80, inside the piles
 * area.
 */
private val samPilePoints = (0..3).map {
    SpecialPoint("pile$it", 220 + it * 120, 80, true)
}
private val samPileSpread = 120

/**
 * Each button sits 60 above its pile and sends a complete "replace" command whose only parameter
 * is the pile's list index. That index lines up with the samPilePoints list given to
 * ReplaceCommand.
 */
private val samReplaceButtons = (0..3).map {
    CommandButton("Replace", CommandPrototype("Replace", "replace", parameters = listOf("$it"), isComplete = true), samPilePoints[it].x, samPilePoints[it].y - 60)
}

/**
 * The markers take ids -2 to -5, following the background image's -1, and show cell (12, 4) at
 * each pile.
 */
private val samPileIndicators = (0..3).map {
    GridImageObject(-2 - it, samPilePoints[it].x, samPilePoints[it].y, draggable = false, grid = cardsGrid, gridX = 12, gridY = 4)
}

/**
 * The hand starts at x = 100, so the deck point at (30, 550) lies beside it rather than inside it,
 * even though its y falls within 510 to 600.
 */
private val samHandArea = SpecialArea("samHand", AreaType.PRIVATE, x = 100, y = 510, width = 700, height = 90)
/**
 * This region covers y 150 to 420 and snaps dropped cards to a rectangular grid.
 */
private val samTableArea = SpecialArea(
    "samTableArea", AreaType.PUBLIC, x = 0, y = 150, width = 800, height = 270,
    snapToGrid = RectangularSnapToGrid(50, 30)
)
/**
 * This region covers y 0 to 150 and holds the pile points at y = 80.
 */
private val samPilesArea = SpecialArea("samTable", AreaType.PUBLIC, x = 0, y = 0, width = 800, height = 150)


/**
 * Allows exactly four players. All 270 cards, ids 0 to 269, start stacked at samDeckPoint. Replace
 * has no typed prototype because the pile buttons supply it, and no options are offered.
 */
val spiteAndMalice = GameVariation(
    "spiteAndMalice", "Spite and Malice", minPlayers = 4, maxPlayers = 4,
    grids = normalCardsVariation.grids,
    backgroundObjects = listOf(ImageObject(-1, 400, 300, draggable = false, image = "backgrounds/spiteAndMalice.jpg")) + samPileIndicators,
    playingObjects = packOfCards(packs = 5, x = samDeckPoint.x, y = samDeckPoint.y, includeJokers = true),
    foregroundObjects = samStackCounters + listOf(PieceAtPointCounter(startIndex = -200, x = samDeckPoint.x, y = samDeckPoint.y + 13, name = samDeckPoint.name)),
    specialAreas = listOf(samHandArea, samTableArea, samPilesArea),
    specialPoints = listOf(samDeckPoint) + samPilePoints + samStackPoints,
    commands = listOf(
        ShuffleCommand(samDeckPoint),
        DealCommand(samDeckPoint, samHandArea, 50),
        TakeCommand(samDeckPoint, samHandArea, 50),
        StacksCommand(samDeckPoint, samStackPoints),
        ReplaceCommand(samDeckPoint, samPilePoints)
    ),
    commandPrototypes = listOf(
        CommandPrototype("Deal", "deal"),
        CommandPrototype("Take", "take"),
        CommandPrototype("Shuffle", "shuffle", isComplete = true),
        CommandPrototype("Stacks", "stacks")
    ),
    avatarPositions = HorizontalAvatarPositions(y = 503),
    rules = """_Spite and Malice_

Thanks Dana, for introducing this game to our family `:-)`

[Spite and Malice rules on Wikipedia|https://en.wikipedia.org/wiki/Spite_and_Malice]

${cardRules}""",
    options = emptyList(),
    buttons = samReplaceButtons
)


/**
 * Reuses the base variation's fields, so changes to the base carry over here. It drops any command
 * named "shuffle" and appends GrabTheAcesShuffleCommand bound to the same deck point.
 */
val grabTheAces = GameVariation(
    "grabTheAces", "Grab the Aces", minPlayers = normalCardsVariation.minPlayers, maxPlayers = normalCardsVariation.maxPlayers,
    grids = normalCardsVariation.grids,
    backgroundObjects = normalCardsVariation.backgroundObjects,
    playingObjects = normalCardsVariation.playingObjects,
    foregroundObjects = normalCardsVariation.foregroundObjects,
    specialAreas = normalCardsVariation.specialAreas,
    specialPoints = normalCardsVariation.specialPoints,
    commands = normalCardsVariation.commands.filter { it.name != "shuffle" } + listOf(GrabTheAcesShuffleCommand(deckPoint)),
    commandPrototypes = normalCardsVariation.commandPrototypes,
    avatarPositions = normalCardsVariation.avatarPositions,
    rules = """_Grab The Aces_

A frantic free-for-all, the aim of the game is to grab as many aces as possible,
and place them in your hand (the area below the table).

Shout out, when you grab one. The winner is the person with the most aces.

_Why?_

While this `may` be fun, the reason I created this game was to test my program.

If two players grab a single card at the same time, one player will get there first,
and the other player will lose out, and their `drag` will be cancelled.

It's very difficult to test this with only one mouse ;-) so I need an opponent.
As everyone is looking for Aces, as soon as one appears, everyone will try to grab it!

${cardRules}""",
    options = emptyList(),
    buttons = emptyList()

)

/**
 * Groups the three variations under one game type, with the normal variation listed first.
 */
val cards = GameType("cards", "Cards", image = "cardGames.png",
    variations = listOf(normalCardsVariation, spiteAndMalice, grabTheAces)
)
