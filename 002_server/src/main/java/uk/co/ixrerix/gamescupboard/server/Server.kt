package uk.co.ixrerix.gamescupboard.server

import uk.co.ixrerix.gamescupboard.server.games.cards
import uk.co.ixrerix.gamescupboard.server.games.chess
import uk.co.ixrerix.gamescupboard.server.games.connect4
import uk.co.ixrerix.gamescupboard.server.games.hex
import uk.co.ixrerix.gamescupboard.server.games.qwirkle
import uk.co.ixrerix.gamescupboard.server.games.scrabble
import uk.co.ixrerix.gamescupboard.server.games.super7

/**
 * Every game this server offers.
 */
val gameTypes = listOf(cards, chess, connect4, hex, qwirkle, scrabble, super7)
