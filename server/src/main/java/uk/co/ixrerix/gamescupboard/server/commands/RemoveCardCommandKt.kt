@file:JvmName("RemoveCardCommandKt")

package uk.co.ixrerix.gamescupboard.server.commands

/**
 * Order matches the CDHS suit indices used by RemoveCardCommand.
 */
internal val suitNames = listOf("Clubs", "Diamonds", "Hearts", "Spades")
