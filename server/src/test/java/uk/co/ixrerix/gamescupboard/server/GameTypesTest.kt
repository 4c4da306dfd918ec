/*
 * Checks the registered game types and the options of the cards variation. For each variation,
 * both plain and with each option applied, it builds a Game and asserts that no id repeats across
 * background and playing objects.
 */
package uk.co.ixrerix.gamescupboard.server

import kotlin.test.Test
import kotlin.test.assertEquals

class GameTypesTest {

    @Test
    fun everyVariationAndOptionBuildsWithUniqueIds() {
        assertEquals(listOf("cards", "chessAndDraughts", "connect4", "hex", "qwirkle", "scrabble", "super7"), gameTypes.map { it.urlName })
        val cards = gameTypes.first().variations.first()
        assertEquals(listOf("includeJokers", "extraPack", "extraPackWithJokers"), cards.options.map { it.name })

        for (type in gameTypes) {
            for (variation in type.variations) {
                // Each option's apply yields a variation, which is built next to the plain one.
                for (optioned in listOf(variation) + variation.options.map { it.apply(variation) }) {
                    val game = Game(type, optioned, optioned.label, optioned.minPlayers, baseVariation = variation)
                    val ids = game.backgroundObjects().map { it.id } + game.playingObjects().map { it.id }
                    assertEquals(ids.size, ids.toSet().size, "${type.urlName}/${variation.name} ids $ids")
                }
            }
        }
        // The first option adds 2 jokers to 52 cards, and the third gives two packs plus jokers,
        // 104 + 2.
        assertEquals(52 + 2, cards.options[0].apply(cards).playingObjects.size)
        assertEquals(104 + 2, cards.options[2].apply(cards).playingObjects.size)
    }
}
