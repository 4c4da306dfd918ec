/*
 * Holds the client's shared look as top-level values: colours, toolbar sizes and a UI skin.
 * Top-level properties initialise in file order. mySkinBitmap therefore reads myBoxSkin after it
 * exists, and mySkin then uses the finished bitmap.
 */
package uk.co.ixrerix.gamescupboard.client

import com.soywiz.korge.ui.BoxUISkin
import com.soywiz.korge.ui.UISkin
import com.soywiz.korge.ui.textSize
import com.soywiz.korge.ui.uiSkinBitmap
import com.soywiz.korim.color.Colors

val windowBackground = Colors["#222"]
val outsideColor = Colors["#444"]

val labelColor = Colors["#ccc"]
val textColor = Colors["#eee"]

// Main toolbar
val toolbarColor = Colors["#444"]
/**
 * The fourth hex digit is alpha, so this dark grey is slightly translucent.
 */
val dockableColor = Colors["#222e"]
val dockColor = Colors["#333"]
val dockButtonColor = Colors["#333"]
val dockButtonSelectedColor = Colors["#222"]

val avatarBorderColor = Colors.BLACK

val bubbleColor = Colors["#ccc"]
val bubbleTextColor = Colors["#444"]

val warnCardWillBeVisible = Colors["#f88"]
val binHighlight = Colors["#f88"]

val helpBackground = Colors["#222e"]
val boldText = Colors["4e4"]
val underscoreText = Colors["e4ea50"]
val hyperlinks = Colors["#c6493e"]

val spectatorColor = Colors.get("#cec")

val red = Colors.get("#c6493e")
val blue = Colors.get("#465bc9")
val orange = Colors.get("#c82")
val yellow = Colors.get("#e4ea50")
val green = Colors.get("#282")
val magenta = Colors.get("#828")

// Colours used for chess pieces
val chessBlack = Colors.get("#6e645b")
val chessWhite = Colors.get("#efd5ba")

val myBoxSkin = BoxUISkin(
        bgColor = Colors["#3c3c3c"],
        bgColorOver = Colors["#333"],
        bgColorFocused = Colors["#383838"],
        borderColor = Colors["#666"],
        borderColorOver = Colors["#666"],
        borderColorFocused = Colors["#666"],
        bgColorDisabled = Colors["#444"]
)


/**
 * Every colour passed here comes from myBoxSkin, so the bitmap skin shares the box skin's
 * backgrounds and its hover and focus borders. The atlas is drawn once, when this property is
 * first initialised.
 */
val mySkinBitmap = CustomisableSkinBitmapBuilder(4, 10, myBoxSkin.bgColor,
        myBoxSkin.bgColor, myBoxSkin.bgColor,
        myBoxSkin.bgColorOver, myBoxSkin.bgColorFocused, myBoxSkin.bgColor,
        myBoxSkin.bgColor, myBoxSkin.borderColorOver, myBoxSkin.borderColorFocused, myBoxSkin.bgColor
).createBitmap()

/**
 * This is the skin for UI widgets: it sets 14-point text and uses the atlas built above.
 */
val mySkin = UISkin().apply {
    textSize = 14.0
    uiSkinBitmap = mySkinBitmap
}


val toolbarMargin = 8
val toolbarSpacing = 4
val toolbarButtonPadding = 8
val toolbarButtonSize = 30


/**
 * This is white with a low alpha, giving a faint translucent backdrop.
 */
val stylePlainBackground = Colors["#fff4"]
val stylePlainColor = Colors.BLACK

val avatarTextColor = Colors.BLACK
