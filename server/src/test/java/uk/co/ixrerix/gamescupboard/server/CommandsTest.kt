/*
 * Exercises the server's commands without a network. Each test builds a game with gameWith and
 * runs commands through runCommand or a command object. It then checks the game's objects and the
 * messages each player's RecordingSession captured. A null result means the command succeeded, and
 * a string is the error text returned to the sender. Reading recorded messages drains them, so
 * each later read sees only what was sent since the previous one.
 */
package uk.co.ixrerix.gamescupboard.server

import io.ktor.websocket.Frame
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import uk.co.ixrerix.gamescupboard.common.AreaType
import uk.co.ixrerix.gamescupboard.common.FlippableImageObject
import uk.co.ixrerix.gamescupboard.common.MultipleGridImageObject
import uk.co.ixrerix.gamescupboard.common.SpecialArea
import uk.co.ixrerix.gamescupboard.common.SpecialPoint
import uk.co.ixrerix.gamescupboard.common.TextObject
import uk.co.ixrerix.gamescupboard.server.commands.PeelCommand
import uk.co.ixrerix.gamescupboard.server.games.cards
import uk.co.ixrerix.gamescupboard.server.games.grabTheAces
import uk.co.ixrerix.gamescupboard.server.games.normalCardsVariation
import uk.co.ixrerix.gamescupboard.server.games.normalSuper7Variation
import uk.co.ixrerix.gamescupboard.server.games.spiteAndMalice
import uk.co.ixrerix.gamescupboard.server.games.super7
import unnamed.AddObjects
import unnamed.ChangeImage
import unnamed.FaceUpOrDown
import unnamed.RemoveObjects
import unnamed.RenamePlayer
import unnamed.ResetGame
import unnamed.RunCommand

class CommandsTest {

    /**
     * runBlocking lets the tests call the suspending runCommand directly, and its result is passed
     * through unchanged.
     */
    private fun run(from: ConnectedPlayer, name: String, vararg parameters: String) = runBlocking {
        runCommand(from, RunCommand(name, parameters.toList()))
    }

    /**
     * Only objects exactly at (78, 265) count as on the deck, so any card moved even one pixel
     * drops out of this list.
     */
    private fun ConnectedPlayer.onDeck() = game.playingObjects().filter { it.x == 78 && it.y == 265 }

    @Test
    fun dealTakeAndRemoveCards() {
        // gameWith returns one player per id in the given order, so destructuring yields players 1
        // and 2.
        val (a, b) = gameWith(cards, normalCardsVariation, 1, 2)
        assertNull(run(a, "deal", "5"))
        for (p in listOf(a, b)) {
            val hand = a.game.playingObjects().filter { it.privateToPlayerId == p.id }
            assertEquals(5, hand.size)
            assertTrue(hand.all { a.game.findPrivateAreaAt(it.x, it.y)?.name == "hand" })
        }
        // Dealing 5 to each of two players leaves 52 - 10 = 42, which is too few to deal 22 each,
        // since that needs 44.
        assertEquals("Not enough cards. Only 42 remaining", run(a, "deal", "22"))

        assertNull(run(b, "take", "3"))
        // Player b already holds 5 from the deal, and taking 3 more gives 8.
        assertEquals(8, a.game.playingObjects().count { it.privateToPlayerId == b.id })
        assertEquals("Expected 1 or more parameters", run(b, "take"))

        assertNull(run(a, "remove", "qs"))
        // Once "qs" is removed, no flippable object uses grid cell (11, 3).
        assertTrue(a.game.playingObjects().none { it is FlippableImageObject && it.gridX == 11 && it.gridY == 3 })
        assertEquals("Card not found", run(a, "remove", "QS"))
        assertEquals("Unknown command nope", run(a, "nope"))
    }

    @Test
    fun shuffleResetAndGrabTheAces() {
        val (a) = gameWith(cards, normalCardsVariation, 1)
        val before = a.onDeck().map { it.id }
        assertNull(run(a, "shuffle"))
        // A shuffle must change the order of ids on the deck but keep the same ids, so the lists
        // are compared both as they are and sorted.
        assertTrue(before != a.onDeck().map { it.id } && before.sorted() == a.onDeck().map { it.id }.sorted())
        // These are the messages since the deal and shuffle began: the old ids are removed first,
        // then all 52 objects are added back.
        val sent = a.recorded.messages()
        assertEquals(RemoveObjects(before), sent[0])
        assertEquals(52, (sent[1] as AddObjects).objects.size)

        // One card is moved off the deck so that the reset has something to restore.
        a.game.playingObjects().first().x = 500
        assertNull(run(a, "reset"))
        assertEquals(52, a.onDeck().size)
        // The earlier read drained the session, so the first message now is the one the reset
        // sent.
        assertTrue(a.recorded.messages().first() is ResetGame)

        val (g) = gameWith(cards, grabTheAces, 1)
        assertNull(run(g, "shuffle"))
        // In this variation the shuffle leaves nothing at the deck point and turns every card face
        // up, sending one FaceUpOrDown per card.
        assertTrue(g.onDeck().isEmpty())
        assertTrue(g.game.playingObjects().all { (it as FlippableImageObject).faceUp })
        assertEquals(52, g.recorded.messages().count { it is FaceUpOrDown })
        assertEquals("Spectators can only change their name",
            run(ConnectedPlayer(9, g.game, g.player, g.session, true), "shuffle"))
    }

    @Test
    fun spiteAndMaliceStacksAndReplace() {
        val (a, b) = gameWith(cards, spiteAndMalice, 1, 2)
        val deck = spiteAndMalice.specialPoints.first { it.name == "samDeck" }
        val stacks = spiteAndMalice.specialPoints.filter { it.name.startsWith("stack") }
        // A spectator gets no stack.
        a.game.add(ConnectedPlayer(5, a.game, uk.co.ixrerix.gamescupboard.common.Player(5, "S"), RecordingSession(), true))
        assertNull(run(a, "stacks", "20"))
        // The two seated players each get 20 cards on their stack, and the spectator gets none, so
        // the last two stacks stay empty.
        assertEquals(listOf(20, 20, 0, 0), stacks.map { s -> a.game.playingObjects().count { s.contains(it.x, it.y) } })
        // Only 230 cards remain, so a deal of 200 per stack is refused without changing the game.
        assertEquals("Not enough cards. Only 230 remaining", run(b, "stacks", "200"))

        val pile = spiteAndMalice.specialPoints.first { it.name == "pile1" }
        // Three face-down deck cards are moved onto pile1 and turned face up, which leaves 227 on
        // the deck.
        a.game.playingObjects().filter { deck.contains(it.x, it.y) }.take(3).forEach { it.x = pile.x; it.y = pile.y; (it as FlippableImageObject).faceUp = true }
        assertNull(run(a, "replace", "1"))
        // The replace puts the three pile cards back face down, so the deck holds 227 + 3 = 230
        // again.
        assertEquals(230, a.game.playingObjects().count { deck.contains(it.x, it.y) && !(it as FlippableImageObject).faceUp })
        assertEquals("Invalid pile. Expected range 0..4, but found 4", run(a, "replace", "4"))
    }

    @Test
    fun rollLabelRenameAndKick() {
        val (a, b) = gameWith(super7, normalSuper7Variation, 1, 2)
        // Rolls are random, so 20 rounds check that both dice always land on one of images 0 to 5.
        repeat(20) {
            // The Roll Dice button sends the dice names as parameters.
            assertNull(run(a, "roll", "dice0", "dice1"))
            val dice = a.game.playingObjects().filterIsInstance<MultipleGridImageObject>()
            assertTrue(dice.size == 2 && dice.all { it.imageNumber in 0 until 6 })
        }
        assertTrue(a.recorded.messages().any { it is ChangeImage })

        assertNull(run(a, "label", "PLAYERS"))
        // The label reaches b as a single TextObject, and it cycles through the players' names;
        // they are sorted because their order is not fixed.
        val label = (b.recorded.messages().last() as AddObjects).objects.single() as TextObject
        assertEquals(listOf("P1", "P2"), label.cyclicText.sorted())
        assertEquals(label.id, a.game.findObject(label.id)?.id)
        // Eleven words exceed the 1..10 parameter limit.
        assertEquals("Expected 1..10 parameters", run(a, "label", *Array(11) { "w$it" }))

        assertNull(run(b, "name", "Bobby"))
        assertEquals("Bobby", b.player.name)
        // A rename reaches the other players as RenamePlayer, and that name is then refused for
        // anyone else.
        assertEquals(RenamePlayer(2, "Bobby"), a.recorded.messages().last())
        assertEquals("Cannot rename to Bobby, because that name has already been taken", run(a, "name", "Bobby"))

        assertEquals("Only player 1 can kick players", run(b, "kick", "1"))
        assertNull(run(a, "kick", "2"))
        // Kicking player 2 ends with a Close frame on b's session.
        assertTrue(b.recorded.frames().last() is Frame.Close)
    }

    @Test
    fun peelGivesEveryOtherPlayerATile() = runBlocking {
        val (a, b, c) = gameWith(cards, normalCardsVariation, 1, 2, 3)
        val bunch = SpecialPoint("deck", 78, 265)
        val hand = SpecialArea("hand", AreaType.PRIVATE, 0, 510, 800, 90)
        val peel = PeelCommand(bunch, hand)
        assertNull(peel.run(a, listOf()))
        // Peel gives nothing to the player who runs it, and one private card to each other player,
        // so the counts are 0, 1, 1.
        assertEquals(listOf(0, 1, 1), listOf(a, b, c).map { p -> a.game.playingObjects().count { it.privateToPlayerId == p.id } })
        assertTrue(a.game.playingObjects().filter { it.privateToPlayerId != null }.all { hand.contains(it.x, it.y) })

        // Moving every object to x = 1 leaves nothing at the bunch point.
        a.game.playingObjects().forEach { it.x = 1 }
        assertNull(peel.run(a, listOf()))
        // A second peel with an empty bunch still succeeds, but it gives out no more cards.
        assertEquals(2, a.game.playingObjects().count { it.privateToPlayerId != null })
    }
}
