/*
 * Runs the chat box: it wraps a TextInput, turns each edit into hint buttons in the client's help
 * area, and sends chat, private messages, sounds or commands when Return is pressed. Key presses
 * go to onKeyDown to browse earlier lines, each text change goes to onTextUpdated, which picks the
 * hints by the first character, and Return goes to send. The history list and historyIndex are
 * shared by send and onKeyDown. The button actions call replaceText, which clears the hints, sets
 * the text and moves the cursor to the end.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korev.Key
import com.soywiz.korev.KeyEvent
import com.soywiz.korge.input.keys
import com.soywiz.korge.service.storage.Storage
import com.soywiz.korge.view.Container
import com.soywiz.korge.view.addTo
import uk.co.ixrerix.gamescupboard.client.text.TextInput
import uk.co.ixrerix.gamescupboard.common.CommandPrototype
import uk.co.ixrerix.gamescupboard.common.Player
import unnamed.ChatMessage
import unnamed.RunCommand

internal class ChatInput : Container() {

    val textInput: TextInput

    /**
     * Holds each trimmed line that reaches the history step of send, blank lines included;
     * ":FORGET" returns before that step and is never stored.
     */
    val history = mutableListOf<String>()

    /**
     * Ranges from 0 to history.size; history.size means past the newest entry, where the box is
     * blank.
     */
    var historyIndex = 0

    init {
        textInput = TextInput("", 500.0, 24.0, myBoxSkin).addTo(this)
        textInput.controller.apply {
            promptText = "Type here to chat. Type ? for help"
            textColor = uk.co.ixrerix.gamescupboard.client.textColor
            onReturnPressed.add { send() }
            textInput.keys {
                down {
                    this@ChatInput.onKeyDown(it)
                }
            }
            onTextUpdated {
                this@ChatInput.onTextUpdated(textInput.text)
            }

        }
    }

    fun focus() {
        textInput.focus()
    }

    fun chatTo(player: Player) {
        // Puts the name in front of anything already typed, so a message started before choosing a
        // player is kept.
        textInput.text = "@${player.name}  ${textInput.text}"
        textInput.controller.cursorIndex = textInput.text.length
        focus()
    }

    private fun replaceText(text: String) {
        gamesCupboardClient.helpArea.clear()
        textInput.text = text
        textInput.controller.cursorIndex = textInput.text.length
        textInput.focus()
    }

    private fun onTextUpdated(text: String) {

        val trimmed = text.trim()

        // Compares the raw text, so "?" only opens the menu when it is the whole input, with no
        // spaces.
        if (text == "?") {
            gamesCupboardClient.helpArea.apply {
                clear()
                addButton("Chat to 1 Player") {
                    replaceText("@")
                }
                if (!isSpectator()) {
                    addButton("Sounds") {
                        replaceText("!")
                    }
                }
                addButton("Commands") {
                    replaceText(":")
                }
                show()
            }

        } else if (trimmed.startsWith("@")) {
            val atName = trimmed.substring(1)
            val space = atName.indexOf(" ")
            // For "@Bob hi" atName is "Bob hi", space is 3 and playerName is "Bob"; findPlayer may
            // return null, and that value is passed on to sendChat unchanged.
            val playerName = if (space < 0) atName else atName.substring(0, space)
            val player = gamesCupboardClient.findPlayer(playerName)

            gamesCupboardClient.helpArea.apply {
                clear()

                val options = gamesCupboardClient.otherPlayerNames
                if (options.isEmpty()) {
                    addLabel("There are no other players present")
                    show()
                    // Returns from onTextUpdated itself, because apply is inline, so no other
                    // hints are built.
                    return
                }

                addLabel("Chat to a single player")
                for (name in options) {
                    addButton(name) {
                        replaceText("@${name} ")
                    }
                }
                if (!isSpectator()) {
                    addLabel("Sounds")
                    for (taunt in gamesCupboardClient.taunts) {
                        addButton(taunt) {
                            sendChat("!$taunt", player)
                            playTaunt(taunt)
                            replaceText("")
                        }
                    }
                }
                show()
            }

        } else if (trimmed.startsWith("!") && !isSpectator()) {
            gamesCupboardClient.helpArea.apply {
                clear()
                addLabel("Sounds")
                for (taunt in gamesCupboardClient.taunts) {
                    addButton(taunt) {
                        sendChat("!$taunt")
                        playTaunt(taunt)
                        replaceText("")
                    }
                }
                show()
            }
        } else if (trimmed.startsWith(":")) {
            gamesCupboardClient.helpArea.apply {
                clear()

                if (isSpectator()) {
                    addLabel("Commands : ")
                    addButton("name") {
                        replaceText(":name ")
                    }
                    show()
                    return
                }

                val (commandName, parameters) = parseCommand(trimmed)
                // Only an exact name match shows the description; a partial name falls through to
                // the prefix list below.
                val found = gamesCupboardClient.commands.firstOrNull { it.name == commandName } // Exact match
                if (found == null) {
                    addLabel("Commands : ")
                    // A bare ":" gives an empty commandName, which every name starts with, so all
                    // commands are listed.
                    val matching = gamesCupboardClient.commands.filter { it.name.startsWith(commandName) }
                    for (command in matching) {
                        addButton(command.name) {
                            replaceText(":${command.name} ")
                        }
                    }
                    show()

                } else {
                    addLabel(":${found.name} : ${found.description}")
                    show()
                    // Uses the raw text because trimming would drop a trailing space. ":move a"
                    // gives index 0 (hint for parameter #1), ":move a " gives 1 (parameter #2),
                    // and ":move " gives 0.
                    val index = parameters.size + (if (parameters.isEmpty() || text.endsWith(" ")) 0 else -1)
                    if (index < found.parameters.size) {
                        addLabel("Parameter #${index + 1} : ${found.parameters[index]}")
                        show()
                    }
                }
            }

        } else {
            gamesCupboardClient.helpArea.clear()
        }

    }

    private fun onKeyDown(e: KeyEvent) {
        if (e.key == Key.UP) {
            // Stops at the oldest entry; pressing UP again there does nothing.
            if (historyIndex > 0) {
                historyIndex--
                textInput.text = history[historyIndex]
                textInput.controller.cursorIndex = textInput.text.length
            }
        }

        if (e.key == Key.DOWN) {
            // Stepping down past the newest entry blanks the box and parks the index at
            // history.size, so the next UP shows the newest line.
            if (historyIndex >= history.size - 1) {
                textInput.text = ""
                historyIndex = history.size
            } else {
                historyIndex++
                textInput.text = history[historyIndex]
                textInput.controller.cursorIndex = textInput.text.length
            }
        }
    }

    fun send() {
        val text = textInput.text.trim()

        // Client side commands
        if (text == ":FORGET") {
            Storage(gamesCupboardClient.theStage.views).set("FORGET", "true")
            Storage(gamesCupboardClient.theStage.views).remove("playerName")
            return
        }
        if (text == ":REMEMBER") {
            // Falls through, so ":REMEMBER" is also stored and then sent as a command or chat.
            Storage(gamesCupboardClient.theStage.views).remove("FORGET")
        }

        history.add(text)
        historyIndex = history.size

        if (text != "") {

            // A spectator's ":" text is not run as a command and is sent as plain chat by the else
            // branch.
            if (text.startsWith(':') && !isSpectator()) {

                val (commandName, parameters) = parseCommand(text)

                RunCommand(commandName, parameters).send()
                return

            } else if (text.startsWith('@')) {
                val space = text.indexOf(' ')
                // With no space or an unknown name, send returns before the box is cleared, so the
                // text is kept for editing.
                if (space < 0) return

                val name = text.substring(1, space).trim()
                val message = text.substring(space + 1).trim()
                val to = gamesCupboardClient.findPlayer(name) ?: return

                sendChat(message, to)
            } else {
                sendChat(text)
            }

            textInput.text = ""
        }
    }

    private fun sendChat(text: String, to: Player? = null) {

        val chatMessage = ChatMessage(localPlayerId(), text, to?.id)
        chatMessage.localAndSend()
    }

    private fun parseCommand(text: String): Pair<String, List<String>> {

        val space = text.indexOf(' ')
        // For ":roll 2 d6" this yields ("roll", ["2", "d6"]); with no space the whole rest is the
        // name and there are no parameters.
        return if (space > 0) {
            Pair(text.substring(1, space), parseParameters(text.substring(space + 1)))
        } else {
            Pair(text.substring(1), listOf())
        }
    }

    /**
     * Splits on spaces outside quotes. For "\"hello world\" it's" the double quote opens a word
     * that closes at the second quote, giving "hello world", and the apostrophe in "it's" is
     * mid-word, so the result is ["hello world", "it's"].
     */
    private fun parseParameters(str: String): List<String> {
        var openQuote: Char? = null

        val result = mutableListOf<String>()

        var wordStart = 0

        for (i in str.indices) {
            val c = str[i]

            // Double quotes open a quoted word anywhere, but a single quote does so only at the
            // start of a word, so apostrophes inside words stay literal. Letters before a quote
            // in mid-word are a word of their own.
            if (openQuote != null && c == openQuote) {
                result.add(str.substring(wordStart, i))
                // Skips past the closing quote, so text right after it starts a new word.
                wordStart = i + 1
                openQuote = null

            } else if (c == '"' || (c == '\'' && i == wordStart)) {
                openQuote = c
                if (i != wordStart) result.add(str.substring(wordStart, i))
                wordStart = i + 1

            } else {

                if (c == ' ' && openQuote == null) {
                    if (i != wordStart) {
                        result.add(str.substring(wordStart, i))
                    }
                    wordStart = i + 1
                }
            }
        }

        // A quote that is never closed leaves its remaining text, trimmed, as the last word.
        val trimmed = str.substring(wordStart).trim()
        if (trimmed.isNotBlank()) {
            result.add(trimmed)
        }

        // Drops empty words, such as those from an empty pair of quotes.
        return result.filter { it.isNotBlank() }
    }

    fun commandPrototype(prototype: CommandPrototype) {
        // Uses the prefix and postfix of joinToString, so a command "move" with parameters ["a",
        // "b"] becomes ":move a b ", with the cursor after the trailing space.
        textInput.text = prototype.parameters.joinToString(" ", ":${prototype.commandName} ", " ")
        textInput.controller.cursorIndex = textInput.text.length
        focus()
    }

}
