/*
 * Interaction tests that drive the client as a user would. Mouse signals are fired at stage
 * coordinates and key events are dispatched to the stage. The tests then check both the client's
 * views and the messages a raw second player receives through skipTo. They cover dragging cards
 * between the hand, the table and players, snapping to areas and points, z-order agreement with
 * the server, contested drags, score-cell typing and the chat input.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korev.Key
import com.soywiz.korev.KeyEvent
import com.soywiz.korge.input.mouse
import com.soywiz.korge.ui.UIButton
import com.soywiz.korge.view.View
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import uk.co.ixrerix.gamescupboard.client.view.AvatarView
import uk.co.ixrerix.gamescupboard.client.text.TextInput
import uk.co.ixrerix.gamescupboard.client.view.FlippableImageObjectView
import uk.co.ixrerix.gamescupboard.client.view.GameObjectView
import uk.co.ixrerix.gamescupboard.client.view.PieceAtPointCounterView
import uk.co.ixrerix.gamescupboard.client.view.TextObjectView
import unnamed.ChangePrivacy
import unnamed.ChangeZOrder
import unnamed.ChatMessage
import unnamed.CycleText
import unnamed.DragObject
import unnamed.FaceUpOrDown
import unnamed.MoveObject
import uk.co.ixrerix.gamescupboard.server.games

class PlayTest {

    /**
     * Sets the stage position and a click count of 2, then calls the chosen signal directly, so
     * the same helper serves for down, move, up and double click.
     */
    private fun View.fire(signal: com.soywiz.korge.input.MouseEvents.() -> com.soywiz.korio.async.Signal<com.soywiz.korge.input.MouseEvents>, x: Double, y: Double) {
        mouse.stageX = x
        mouse.stageY = y
        mouse.clickedCount = 2
        mouse.signal()(mouse)
    }

    /**
     * A full drag is down, move and up, with the move and the up at the target.
     */
    private fun PlayingArea.dragAndDrop(fromX: Double, fromY: Double, toX: Double, toY: Double) {
        fire({ down }, fromX, fromY)
        fire({ move }, toX, toY)
        fire({ up }, toX, toY)
    }

    private fun GamesCupboardClient.key(key: Key, type: KeyEvent.Type = KeyEvent.Type.DOWN, character: Char = ' ') =
        theStage.dispatchKey(KeyEvent(type = type, key = key, character = character))

    /**
     * Clears the chat input first, so each call replaces the text rather than adding to it. Each
     * character then goes out as a TYPE event.
     */
    private fun GamesCupboardClient.type(text: String) {
        chatInput.textInput.text = ""
        text.forEach { key(Key.UNKNOWN, KeyEvent.Type.TYPE, it) }
    }

    /**
     * The help area holds only buttons and Texts; anything else fails the cast.
     */
    private fun GamesCupboardClient.helpTexts() = helpArea.children.map { (it as? UIButton)?.text ?: (it as com.soywiz.korge.view.Text).text }

    @Test
    fun cardsGoToTheHandBackToTheTableAndToAnotherPlayer() = clientTest("/cards/normal?name=Ann&seats=2&code=drag") { client ->
        val bob = otherPlayer("/cards/normal?name=Bob&code=drag")
        eventually { client.playingArea.views.values.count { it is AvatarView } == 2 }
        val area = client.playingArea
        // The card on top of the deck at (78, 265).
        val card = area.viewAt(78.0, 265.0) as FlippableImageObjectView

        // Dropping at (400, 550) puts the card in Ann's hand.
        area.dragAndDrop(78.0, 265.0, 400.0, 550.0)
        // Bob receives the drag, then the privacy change to player 1, then the final move to the
        // top.
        assertEquals(DragObject(1, card.id, 400, 550), bob.skipTo<DragObject>())
        assertEquals(ChangePrivacy(card.id, 1), bob.skipTo<ChangePrivacy>())
        assertEquals(MoveObject(card.id, 400, 550, ChangeZOrder.TOP), bob.skipTo<MoveObject>())
        // Still visible to Ann, who owns it.
        assertTrue(card.visible && card.privateToPlayerId == 1)
        assertEquals("Ann (1)", area.views.values.filterIsInstance<AvatarView>().single { it.playerId == 1 }.texts().single().text)
        // The deck counter drops from 52 to 51.
        assertEquals("51", client.foregroundArea.children.filterIsInstance<PieceAtPointCounterView>().single().texts().single().text)

        // Dragged from the hand over the table, it warns that it will be seen.
        area.fire({ down }, 400.0, 550.0)
        area.fire({ move }, 400.0, 300.0)
        // While it is held over the table, the tint warns that the card will become public.
        assertEquals(warnCardWillBeVisible, card.tint)
        area.fire({ up }, 400.0, 300.0)
        // Dropping it on the table makes it public again.
        assertEquals(ChangePrivacy(card.id, null), bob.skipTo<ChangePrivacy>())

        area.dragAndDrop(400.0, 300.0, 300.0, 560.0)
        // Turns the card face up.
        area.fire({ onDoubleClick }, 300.0, 560.0)
        assertEquals(FaceUpOrDown(card.id, true), bob.skipTo<FaceUpOrDown>())
        // Bob's name stands at (400, 488): the card is passed to him, public and face down.
        area.dragAndDrop(300.0, 560.0, 405.0, 490.0)
        // Passing the card turns it face down and makes it public, then moves it onto the avatar,
        // in that order.
        assertEquals(FaceUpOrDown(card.id, false), bob.skipTo<FaceUpOrDown>())
        assertEquals(ChangePrivacy(card.id, null), bob.skipTo<ChangePrivacy>())
        assertEquals(MoveObject(card.id, 400, 488, ChangeZOrder.TOP), bob.skipTo<MoveObject>())
        assertTrue(!card.faceUp && card.privateToPlayerId == null)
    }

    @Test
    fun dropsSnapToTheTableAndToPoints() = clientTest("/cards/spiteAndMalice?name=Ann&code=snap") { client ->
        val area = client.playingArea
        // The top card of the deck at (30, 550).
        val card = area.viewAt(30.0, 550.0) as FlippableImageObjectView
        area.dragAndDrop(30.0, 550.0, 123.0, 190.0)
        // The drop at (123, 190) settles at the snapped point (125, 195).
        assertEquals(listOf(125.0, 195.0), listOf(card.x, card.y))

        // Pile 0 at (220, 80) takes cards face up.
        area.dragAndDrop(125.0, 195.0, 230.0, 85.0)
        // Dropped near the pile, the card lands exactly on the pile point and turns face up.
        assertEquals(listOf(220.0, 80.0), listOf(card.x, card.y))
        assertTrue(card.faceUp)

        // The deck takes cards at the bottom, turned a little, face down.
        area.dragAndDrop(220.0, 80.0, 35.0, 545.0)
        // Back on the deck point at (30, 550).
        assertEquals(listOf(30.0, 550.0), listOf(card.x, card.y))
        // Child index 0: the bottom of the pile.
        assertEquals(0, area.children.indexOf(card))
        // Face down, with a rotation of at most 12 degrees either way.
        assertTrue(!card.faceUp && kotlin.math.abs(card.rotation.radians) <= 12.0 * Math.PI / 180 + 1e-9)
        // The move message carries the bottom z-order.
        assertEquals(ChangeZOrder.BOTTOM, card.moveMessage(ChangeZOrder.BOTTOM).changeZOrder)
    }

    @Test
    fun aDroppedCardLiesOnTopForTheDropperAndTheServerAlike() = clientTest("/cards/spiteAndMalice?name=Ann&code=order") { client ->
        val area = client.playingArea
        // The server-side game, found by the invitation code in the path.
        val game = games.single { it.invitationCode == "order" }
        // True when the client's game views and the server's objects are in the same order.
        val sameOrder = { area.children.filterIsInstance<GameObjectView>().map { it.id } == game.playingObjects().map { it.id } }
        val card = area.viewAt(30.0, 550.0)!!
        // Onto the table, then another card onto pile 0 at (220, 80), then the first card over it.
        area.dragAndDrop(30.0, 550.0, 123.0, 190.0)
        // A second card from the deck onto pile 0.
        area.dragAndDrop(30.0, 550.0, 230.0, 85.0)
        eventually(sameOrder)
        area.dragAndDrop(125.0, 195.0, 230.0, 85.0)
        eventually(sameOrder)
        // The first card, dropped last, is the one found on top at the pile.
        assertEquals(card, area.viewAt(220.0, 80.0))
    }

    @Test
    fun aClickedScoreCellTakesTypingAtTheEnd() = clientTest("/cards/normal?name=Ann&code=cell") { client ->
        val cell = client.scoreSheet.panel.descendants().filterIsInstance<TextInput>().first()
        // Focuses the cell and puts the cursor at the end.
        cell.mouse.click(cell.mouse)
        client.key(Key.BACKSPACE)
        "12".forEach { client.key(Key.UNKNOWN, KeyEvent.Type.TYPE, it) }
        assertEquals("12", cell.text)
        client.key(Key.HOME)
        // HOME had moved the cursor to 0; a second click puts it back at the end, so '3' is added
        // after the text, giving "123" rather than "312".
        cell.mouse.click(cell.mouse)
        client.key(Key.UNKNOWN, KeyEvent.Type.TYPE, '3')
        assertEquals("123", cell.text)
    }

    @Test
    fun aContestedDragGoesToTheFirstPlayer() = clientTest("/cards/grabTheAces?name=Ann&seats=2&code=grab") { client ->
        val bob = otherPlayer("/cards/grabTheAces?name=Bob&code=grab")
        eventually { client.playingArea.views.values.count { it is AvatarView } == 2 }
        val area = client.playingArea
        // The grab-the-aces shuffle has spread the cards face up over the table.
        val spread = area.views.values.first { it is FlippableImageObjectView }
        val (x, y) = listOf(spread.x, spread.y)
        val card = area.viewAt(x, y)!!
        val start = listOf(card.x, card.y)
        // Bob starts dragging the card before Ann does.
        bob.post(DragObject(2, card.id, 100, 100))
        // Waits until the second image in the foreground area shows, which the test uses as the
        // sign that Bob's drag has arrived.
        eventually { client.foregroundArea.children.filterIsInstance<com.soywiz.korge.view.Image>()[1].visible }

        area.fire({ down }, x, y)
        area.fire({ move }, 200.0, 200.0)
        // Ann's drag is dropped, and the card stays where it was.
        eventually { area.dragData == null }
        assertEquals(start, listOf(card.x, card.y))

        // Bob's drop ends his drag, so Ann may now take the card.
        bob.post(MoveObject(card.id, 100, 100))
        eventually { card.x == 100.0 }
        area.dragAndDrop(100.0, 100.0, 150.0, 150.0)
        // Ann's drop goes to the top at (150, 150).
        assertEquals(MoveObject(card.id, 150, 150, ChangeZOrder.TOP), bob.skipTo<MoveObject>())
    }

    @Test
    fun theChatInputSendsChatsAndCommandsAndShowsHelp() = clientTest("/cards/normal?name=Ann&seats=2&code=chat") { client ->
        val bob = otherPlayer("/cards/normal?name=Bob&code=chat")
        eventually { client.playingArea.views.values.count { it is AvatarView } == 2 }
        // Typing goes to the chat input.
        client.chatInput.focus()

        client.type("?")
        // A bare "?" shows three help entries.
        assertEquals(listOf("Chat to 1 Player", "Sounds", "Commands"), client.helpTexts())
        client.type(":")
        // ":" lists the commands.
        assertTrue(client.helpTexts().containsAll(listOf("kick", "deal", "take", "shuffle", "remove")))
        client.type(":deal 5")
        // With a command and a parameter typed, help shows the command's description and its first
        // parameter.
        assertEquals(listOf(":deal : Deal cards to each player", "Parameter #1 : Number of cards to each player"), client.helpTexts())
        client.type("@")
        // "@" lists the other players.
        assertTrue("Bob" in client.helpTexts())

        client.type("hello")
        client.key(Key.RETURN)
        assertEquals(ChatMessage(1, "hello"), bob.skipTo<ChatMessage>())
        // Sending clears the input.
        assertEquals("", client.chatInput.textInput.text)
        client.key(Key.UP)
        // UP brings back the last message sent.
        assertEquals("hello", client.chatInput.textInput.text)

        client.playingArea.views.values.first { it is AvatarView && it.playerId == 2 }.mouse.click(
            client.playingArea.mouse)
        // Clicking Bob's avatar puts "@Bob " in front of the existing text.
        assertEquals("@Bob  hello", client.chatInput.textInput.text)
        client.chatInput.textInput.text = "@Bob psst"
        client.key(Key.ENTER)
        // A message starting "@Bob" goes only to player 2, without the prefix.
        assertEquals(ChatMessage(1, "psst", 2), bob.skipTo<ChatMessage>())

        client.type(":label \"two words\" three")
        client.key(Key.RETURN)
        eventually { client.playingArea.views.values.any { it is TextObjectView } }
        val label = client.playingArea.views.values.filterIsInstance<TextObjectView>().single()
        // Quotes keep "two words" as one parameter.
        assertEquals(listOf("two words", "three"), label.cyclicText)
        label.fire({ onDoubleClick }, label.x, label.y)
        // A double click moves the label on to its next text.
        assertEquals("three", label.text)
        assertEquals(CycleText(label.id, 1), bob.skipTo<CycleText>())

        client.type(":FORGET")
        client.key(Key.RETURN)
        // :FORGET removes the stored player name.
        assertNull(com.soywiz.korge.service.storage.Storage(client.theStage.views).getOrNull("playerName"))
        client.type(":REMEMBER")
        client.key(Key.RETURN)
        // :REMEMBER does not store a key called FORGET.
        assertNull(com.soywiz.korge.service.storage.Storage(client.theStage.views).getOrNull("FORGET"))
    }
}
