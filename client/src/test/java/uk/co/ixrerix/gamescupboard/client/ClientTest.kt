/*
 * End-to-end tests: each joins the real server through clientTest and checks what the client
 * builds from server messages. Some tests open raw sessions with otherPlayer, post messages as a
 * second player and poll with eventually until the client reflects them. Others check the rules
 * markup colours and the score sheet's totals and sending.
 */
package uk.co.ixrerix.gamescupboard.client

import kotlin.test.Test
import kotlinx.coroutines.cancel
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import uk.co.ixrerix.gamescupboard.client.text.TextInput
import uk.co.ixrerix.gamescupboard.client.view.AvatarView
import uk.co.ixrerix.gamescupboard.client.view.GridImageObjectView
import uk.co.ixrerix.gamescupboard.client.view.ImageObjectView
import uk.co.ixrerix.gamescupboard.client.view.MultipleImageView
import uk.co.ixrerix.gamescupboard.client.view.PieceAtPointCounterView
import uk.co.ixrerix.gamescupboard.client.view.TextObjectView
import unnamed.ChangePrivacy
import unnamed.ChatMessage
import unnamed.FaceUpOrDown
import unnamed.GameInfo
import unnamed.MoveObject
import unnamed.RunCommand
import unnamed.ScoreSheetData

class ClientTest {

    @Test
    fun theTableIsBuiltFromTheJoinData() = clientTest("/cards/normal?name=Ann&code=table") { client ->
        val views = client.playingArea.views.values
        // One view for each of the 52 cards of the normal deck.
        assertEquals(52, views.count { it is MultipleImageView })
        // With no private pieces, the avatar's single Text holds the bare name.
        assertEquals("Ann", (views.single { it is AvatarView } as AvatarView).texts().single().text)
        assertEquals(3, client.backgroundArea.children.size)
        // Every card starts on the counted point, so the counter reads the full 52.
        assertEquals("52", client.foregroundArea.children.filterIsInstance<PieceAtPointCounterView>().single().texts().single().text)
        assertTrue("Turning Cards Over" in client.rules.panel.texts().map { it.text })
        // The stage's buttons, in the order they were added.
        assertEquals(listOf("Deal", "Take", "Shuffle"), client.theStage.children.filterIsInstance<com.soywiz.korge.ui.UIButton>().map { it.text })
    }

    @Test
    fun theSecondChessPlayerSeesTheBoardMirrored() = clientTest("/chessAndDraughts/duckChess?name=Bob&seat=2&code=mirror") { client ->
        assertTrue(client.backgroundArea.children.filterIsInstance<ImageObjectView>().all { it.scaleX < 0 && it.scaleY < 0 })
        // Piece 0 is a pawn at (228, 177) on the server.
        val pawn = client.playingArea.find(0) as GridImageObjectView
        // Mirrored about the 800 by 600 table: 800 - 228 = 572 and 600 - 177 = 423.
        assertEquals(listOf(572.0, 423.0), listOf(pawn.x, pawn.y))
        // moveMessage maps back to the server's coordinates.
        assertEquals(MoveObject(0, 228, 177), pawn.moveMessage())

        // The duck, moved by the other player, pulses and stays mirrored.
        val duck = client.playingArea.find(32) as ImageObjectView
        // (400, 300) is the table's centre, so mirroring leaves it at the same place.
        otherPlayer("/chessAndDraughts/duckChess?name=Ann&seat=1&code=mirror").post(MoveObject(32, 400, 300))
        // While pulsing, the magnitude of the scale rises past 1.1.
        eventually { duck.x == 400.0 && duck.scaleX < -1.1 }
        // After the pulse the scale settles back to exactly -1 on both axes.
        eventually { kotlin.math.abs(duck.scaleX + 1.0) < 1e-9 && kotlin.math.abs(duck.scaleY + 1.0) < 1e-9 }
        // At twice the size, a point 40 to the right of its 46 pixel wide image still touches it.
        duck.scaleTo(2.0)
        // At scale 2 the image spans 92 pixels, 46 either side of x 400, so x 440 lies inside.
        assertTrue(duck.isTouching(com.soywiz.korma.geom.Point(440.0, 300.0)))
    }

    @Test
    fun messagesFromOthersUpdateTheTable() = clientTest("/cards/normal?name=Ann&code=others") { client ->
        val bob = otherPlayer("/cards/normal?name=Bob&code=others")
        // Waits until both players' avatars are on the table.
        eventually { client.findPlayer("Bob") != null && client.playingArea.views.values.count { it is AvatarView } == 2 }
        val bobId = client.findPlayer("Bob")!!.id

        bob.post(MoveObject(0, 300, 200))
        bob.post(ChangePrivacy(1, bobId))
        bob.post(FaceUpOrDown(2, true))
        bob.post(ChatMessage(bobId, "!boo"))
        // The chat is sent last, so the others have arrived before it.
        eventually { "!boo" in client.foregroundArea.textStrings() }
        // Card 2 turned face up shows image 1.
        assertEquals(1, (client.playingArea.find(2) as MultipleImageView).imageNumber)
        val card0 = client.playingArea.find(0)!!
        assertEquals(listOf(300.0, 200.0), listOf(card0.x, card0.y))
        // Card 1 is now Bob's private card, so it is hidden from Ann.
        assertTrue(!client.playingArea.find(1)!!.visible)
        // Bob's avatar counts his one private card.
        assertEquals("Bob (1)", client.playingArea.views.values.filterIsInstance<AvatarView>().single { it.playerId == bobId }.texts().single().text)
        assertTrue("!boo" in client.foregroundArea.textStrings())
        // The counter reads one fewer than the 52 it started with.
        assertEquals("51", client.foregroundArea.children.filterIsInstance<PieceAtPointCounterView>().single().texts().single().text)

        bob.post(RunCommand("name", listOf("Robert")))
        bob.post(RunCommand("label", listOf("yes", "no")))
        bob.post(RunCommand("remove", listOf("AC")))
        // Waits until the label exists and object 0 is gone.
        eventually { client.playingArea.views.values.any { it is TextObjectView } && client.playingArea.find(0) == null }
        assertEquals("Robert", client.findPlayer(bobId)?.name)
        // The score sheet shows the new name.
        assertTrue("Robert" in client.scoreSheet.panel.textStrings())
        val label = client.playingArea.views.values.filterIsInstance<TextObjectView>().single()
        // Index 1 picks "no" from the label's list.
        bob.post(unnamed.CycleText(label.id, 1))
        eventually { label.text == "no" }

        bob.post(RunCommand("reset", listOf()))
        // After the reset all 52 cards are back and visible, including the removed one and the
        // private one.
        eventually { client.playingArea.find(0) != null && client.playingArea.views.values.count { it.visible && it is MultipleImageView } == 52 }

        bob.post(ScoreSheetData(listOf(listOf(1.0, 2.0), listOf(3.0, 4.5))))
        // The second column totals 2.0 + 4.5 = 6.5.
        eventually { "6.5" in client.scoreSheet.panel.textStrings() }
        // Closing Bob's session makes him leave, which removes his player entry and avatar.
        bob.cancel()
        eventually { client.findPlayer(bobId) == null && client.playingArea.views.values.count { it is AvatarView } == 1 }
    }

    @Test
    fun rulesMarkup() {
        // One example of each markup form: backticks, underscores, a link with a label, a bare
        // link, and a link whose label is a single letter.
        val rules = Rules("plain `bold` and _under_ [text|http://a.example] [http://b.example] [c|http://c.example]")
        // Maps each trimmed text to its colour; if a text appears twice, the last one wins.
        val styled = rules.panel.texts().associate { it.text.trim() to it.color }
        assertEquals(boldText, styled["bold"])
        assertEquals(underscoreText, styled["under"])
        assertEquals(hyperlinks, styled["text"])
        assertEquals(hyperlinks, styled["http://b.example"])
        assertEquals(hyperlinks, styled["c"])
        assertEquals(textColor, styled["plain"])
    }

    @Test
    fun theScoreSheetTotalsAndSends() = clientTest("/cards/normal?name=Ann&seats=2&code=score") { client ->
        val bob = otherPlayer("/cards/normal?name=Bob&code=score")
        eventually { client.findPlayer("Bob") != null }
        val sheet = client.scoreSheet
        // A lambda, so the inputs are found afresh after addRow adds more.
        val inputs = { sheet.panel.descendants().filterIsInstance<TextInput>() }
        // Cells are read row by row: indices 0 and 1 are row 0, and index 2 is the first cell of
        // the added row.
        inputs()[0].text = "10"
        inputs()[1].text = "2.5"
        sheet.addRow()
        inputs()[2].text = "5"
        sheet.recalculateAndSend()
        // The empty cell of the second row is sent as 0.0.
        assertEquals(listOf(listOf(10.0, 2.5), listOf(5.0, 0.0)), bob.skipTo<ScoreSheetData>().rows)
        // The first column totals 10 + 5 = 15 and the second stays at 2.5.
        assertTrue(sheet.panel.textStrings().containsAll(listOf("15", "2.5")))

        val bids = ScoreSheet(2, true)
        // One row of four values for a two-player sheet.
        bids.update(listOf(listOf(3.0, 20.0, 1.0, 7.0)))
        assertTrue(bids.panel.textStrings().containsAll(listOf("20", "7", "Ann", "Bob")))
        // 3 must not appear as a plain label; it may appear only inside a TextInput cell.
        assertTrue("3" !in bids.panel.texts().filter { it.parent !is TextInput }.map { it.text })
    }
}
