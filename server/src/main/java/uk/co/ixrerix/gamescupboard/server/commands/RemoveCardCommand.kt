/*
 * Deletes the flippable card whose grid position matches a two-character code, tells clients to
 * drop it and posts a chat note.
 */
package uk.co.ixrerix.gamescupboard.server.commands

import uk.co.ixrerix.gamescupboard.common.CommandInfo
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.server.ConnectedPlayer

import unnamed.ChatMessage
import unnamed.RemoveObjects

class RemoveCardCommand : Command(CommandInfo(
        name = "remove",
        description = "Remove a card",
        minParameters = 1,
        parameters = listOf("Card Name e.g. AH, 2C, QS, KD")
)) {

    override suspend fun run(from: ConnectedPlayer, parameters: List<String>): String? {

        val p = parameters[0].uppercase()
        if (p.length != 2) return "Expected a card and suit. e.g. 2H"
        // Rank is the grid column: A and 1 give 0, 2-9 give 1-8, 0 gives 9, and J Q K give 10-12;
        // "QS" gives 11, suit 3.
        val n = if (p[0] == 'A') 0 else "1234567890JQK".indexOf(p[0])
        if (n < 0) return "Expected the 1st character to be card number: 1234567890JQKA"
        val suit = "CDHS".indexOf(p[1])
        if (suit < 0) return "Expected the 2nd character to a suit: CDHS"

        val game = from.game
        // Only FlippableImageObjects count, matched on gridX as rank and gridY as suit.
        val card = game.playingObjects().firstOrNull { it is FlippableImageObject && it.gridX == n && it.gridY == suit } ?: return "Card not found"
        game.remove(card)
        game.send(RemoveObjects(listOf(card.id)))

        // The chat names the raw rank character, so "QS" reads "Removed Q Spades".
        from.game.send(ChatMessage(from.id, "Removed ${p[0]} ${suitNames[suit]}"))

        return null
    }

}

/**
 * Indexed by the suit value from "CDHS", so the two orders must match.
 */
internal val suitNames = listOf("Clubs", "Diamonds", "Hearts", "Spades")
