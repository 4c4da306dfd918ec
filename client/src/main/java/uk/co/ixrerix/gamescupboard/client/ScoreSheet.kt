/*
 * Builds a dockable score sheet panel with one score column per seat, plus a bid column before
 * each score column when hasBidColumn is set. The panel has editable rows in a scrolling area,
 * per-seat totals below it, and buttons to add a row or to total and send. Each Row holds
 * TextInputs whose child index is the column index, so a seat's score column is i*2+1 with bids
 * and i without. update rebuilds every row from incoming data. recalculate sums only the score
 * columns into the totals texts, which are indexed by seat.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.ui.BoxUISkin
import com.soywiz.korge.ui.UIScrollable
import com.soywiz.korge.ui.UIText
import com.soywiz.korge.ui.uiButton
import com.soywiz.korge.view.ClipContainer
import com.soywiz.korge.view.Container
import com.soywiz.korge.view.SolidRect
import com.soywiz.korge.view.Text
import com.soywiz.korge.view.addTo
import com.soywiz.korge.view.alignTopToBottomOf
import com.soywiz.korge.view.solidRect
import com.soywiz.korim.color.Colors
import uk.co.ixrerix.gamescupboard.client.text.TextInput
import unnamed.ScoreSheetData

class ScoreSheet(val seatCount: Int, val hasBidColumn: Boolean) : TextButtonDockable("Score Sheet") {

    private val columnWidth = if (hasBidColumn) 60.0 else 100.0

    private val marginX = 10.0

    private val rowHeight = 30.0

    private val spacing = 4.0

    /**
     * Width of all columns and the gaps between them: four seats without bids give 4*100 + 3*4 =
     * 412, and with bids give 8*60 + 7*4 = 508.
     */
    private val innerWidth =
        if (hasBidColumn) seatCount * 2 * columnWidth + (seatCount * 2 - 1) * spacing
        else seatCount * columnWidth + (seatCount - 1) * spacing

    /**
     * Adds three margins to the column width, so 412 becomes 442, with a fixed height of 600.
     */
    override var panel: ClipContainer = ClipContainer(innerWidth + marginX * 2 + marginX, 600.0)

    private val background: SolidRect

    private val scrollable: UIScrollable

    private val scrollArea: Container

    private val playerNames = mutableListOf<Text>()

    private val rows = mutableListOf<Row>()

    private val totals: Container

    /**
     * Lays inputs out left to right, advancing tx by columnWidth + spacing each time, so child
     * order matches the column indexes used by value().
     */
    inner class Row() : Container() {

        init {
            var tx = 0.0
            for (i in 0 until seatCount) {
                if (hasBidColumn) {
                    TextInput("0", columnWidth, 24.0, BoxUISkin()).addTo(this).apply {
                        x = tx
                        y = 0.0
                        tx += columnWidth + spacing
                    }

                }
                TextInput("0", columnWidth, 24.0, BoxUISkin()).addTo(this).apply {
                    x = tx
                    y = 0.0
                    tx += columnWidth + spacing
                }
            }
        }

        /**
         * Value x goes to child x, so the data must use the same interleaved bid/score order that
         * values() produces.
         */
        fun update(data: List<Double>) {
            data.forEachIndexed { x, value ->
                (children[x] as TextInput).text = value.toStringMax1DP()
            }
        }

        /**
         * Text that does not parse as a number counts as 0.0, both here and in value().
         */
        fun values() = children.map { (it as TextInput).text.toDoubleOrNull() ?: 0.0 }

        fun value(x: Int) = (children[x] as TextInput).text.toDoubleOrNull() ?: 0.0

    }

    init {
        background = panel.solidRect(panel.width, panel.height, dockableColor)

        // Leaves vertical room for the name and heading rows above and for the totals and buttons
        // below: 470 high with bids, 490 without.
        scrollable = UIScrollable(panel.width - marginX, panel.height - if (hasBidColumn) 130 else 110).addTo(panel).apply {
            x = marginX
            y = if (hasBidColumn) 50.0 else 30.0
            backgroundColor = Colors.TRANSPARENT_WHITE
        }
        scrollArea = scrollable.container

        totals = Container().addTo(panel).apply {
            alignTopToBottomOf(scrollable, 0.0)
            y += 10
        }


        val addRowButton = panel.uiButton(100.0, 32.0, "Add Row") {
        }.apply {
            y = totals.y + 24
            onPress { addRow() }
        }

        val resultButton = panel.uiButton(100.0, 32.0, "Total & Send") {
        }.apply {
            y = totals.y + 24
            onPress { recalculateAndSend() }
        }

        // Splits the leftover width into three equal gaps. A 442-wide panel with two 100-wide
        // buttons has 242 left over, so the buttons sit at about 80.7 and 261.3.
        val buttonSpace = panel.width - addRowButton.width - resultButton.width
        addRowButton.x = buttonSpace / 3
        resultButton.x = panel.width - resultButton.width - buttonSpace / 3

        for (i in 0 until seatCount) {
            // Index of this player's score column (the bid column, if any, is just before it).
            val x = if (hasBidColumn) i * 2 + 1 else i
            // Seats are numbered from 1 here, while the loop counts from 0.
            val player = gamesCupboardClient.findPlayer(i + 1)
            val playerName = player?.name ?: "vacant"
            val name = Text(playerName, color = gamesCupboardClient.playerColor(i + 1))
            name.x = if (hasBidColumn) {
                // Centres the name over the player's bid and score pair, which starts every two
                // columns.
                marginX + i * 2.0 * (columnWidth + spacing) + (columnWidth * 2 - name.width) / 2
            } else {
                marginX + i * (columnWidth + spacing) + (columnWidth - name.width) / 2
            }

            name.y = 6.0
            playerNames.add(name)
            panel.addChild(name)


            if (hasBidColumn) {
                UIText("Bid", width = 128.0, height = 18.0)
                    .addTo(panel)
                    .apply {
                        // x - 1 is this seat's bid column.
                        this.x = marginX + (x - 1) * (columnWidth + spacing)
                        y = 27.0
                    }

                UIText("Score", width = 128.0, height = 18.0)
                    .addTo(panel)
                    .apply {
                        this.x = marginX + x * (columnWidth + spacing)
                        y = 27.0
                    }
            }
            // Totals are added in seat order, and recalculate relies on this by indexing
            // totals.children by seat.
            Text("0").addTo(totals).apply {
                this.x = marginX + x * (columnWidth + spacing)
            }
        }

        // The sheet starts with one editable row.
        addRow()
    }

    fun addRow(): Row {
        val row = Row().apply {
            // The first row sits at y 5, and each later row goes rowHeight below the current last
            // row.
            y = if (rows.isEmpty()) 5.0 else rows.last().y + rowHeight
        }
        rows.add(row)
        scrollArea.addChild(row)
        // Scrolls to the bottom so the new row is visible.
        scrollable.scrollTopRatio = 1.0
        scrollable.scrollLeftRatio = 0.0
        return row
    }

    fun renamePlayer(id: Int, name: String) {
        // The id is 1-based, and the name is re-centred because its width changes with the text.
        val nameText = playerNames[id - 1]
        nameText.text = name
        nameText.x = if (hasBidColumn) {
            marginX + (id - 1) * 2.0 * (columnWidth + spacing) + (columnWidth * 2 - nameText.width) / 2
        } else {
            marginX + (id - 1) * (columnWidth + spacing) + (columnWidth - nameText.width) / 2
        }
    }


    fun update(scores: List<List<Double>>) {
        // Both lists must be cleared, since addRow places the first row at y 5 only when rows is
        // empty.
        rows.clear()
        scrollArea.children.clear()

        scores.forEach { scoreRow ->
            val row = addRow()
            row.update(scoreRow)
        }

        recalculate()
    }

    fun recalculateAndSend() {
        // Totals are refreshed before sending, and the sent data includes the bid columns as well
        // as the scores.
        recalculate()
        val list = rows.map { it.values() }

        ScoreSheetData(list).send()
    }

    private fun recalculate() {
        for (x in 0 until seatCount) {
            var total = 0.0
            for (row in rows) {
                // Only score columns are summed, so bids never count toward the total.
                total += row.value( if (hasBidColumn) x * 2 + 1 else x)
            }
            // The Text items inside totals should be in the same order as the players.
            (totals.children[x] as Text).text = total.toStringMax1DP()
        }
    }

}

/**
 * Rounds to one decimal place, leaving out the decimal part for whole numbers.
 */
fun Double.toStringMax1DP(): String {
    // Works in tenths. For 2.96, rint(29.6) gives 30, which prints as "3". For 2.34, it gives 23,
    // which prints as the float 2.3.
    val times10 = Math.rint(this * 10).toInt()
    return if (times10 % 10 == 0) {
        (times10 / 10).toString()
    } else {
        (times10 / 10.0F).toString()
    }
}
